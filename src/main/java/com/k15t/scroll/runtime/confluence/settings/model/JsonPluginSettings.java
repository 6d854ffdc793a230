/*
 * Holds one plugin's name, key and list of settings as public fields; the empty constructor lets
 * serializers build it and fill the fields, and the list is stored as passed, not copied.
 */
package com.k15t.scroll.runtime.confluence.settings.model;

import java.util.List;

public class JsonPluginSettings {
    public String pluginName;
    public String pluginKey;
    public List<JsonSetting> settings;

    public JsonPluginSettings() { }

    public JsonPluginSettings(String pluginName, String pluginKey, List<JsonSetting> settings) {
        this.pluginName = pluginName;
        this.pluginKey = pluginKey;
        this.settings = settings;
    }
}
