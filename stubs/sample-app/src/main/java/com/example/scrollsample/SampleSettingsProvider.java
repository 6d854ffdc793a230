// Sample app (stubs/, no part of the app): one setting of each type across the three scopes.
package com.example.scrollsample;

import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef.Scope;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingsProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SampleSettingsProvider implements PluginSettingsProvider {

    public static final PluginSettingDef<Boolean> ENABLED = PluginSettingDef.createBoolean("enabled", true, Scope.GLOBAL, "scroll-sample.setting.enabled");
    public static final PluginSettingDef<String> TITLE = PluginSettingDef.createString("title", "Documentation", Scope.SPACE, "scroll-sample.setting.title");
    public static final PluginSettingDef<String> FOOTER = PluginSettingDef.createText("footer", "", Scope.BOTH, "scroll-sample.setting.footer");
    public static final PluginSettingDef<String> THEME = PluginSettingDef.createSelect("theme", Arrays.asList("light", "dark"), "light", Scope.BOTH,
            "scroll-sample.setting.theme");
    public static final PluginSettingDef<List<String>> FORMATS = PluginSettingDef.createMultiSelect("formats",
            Arrays.asList("pdf", "html", "word"), Collections.singletonList("pdf"), Scope.GLOBAL, "scroll-sample.setting.formats");

    @Override
    public Set<PluginSettingDef> getAvailablePluginSettings() {
        return new LinkedHashSet<>(Arrays.asList(ENABLED, TITLE, FOOTER, THEME, FORMATS));
    }
}
