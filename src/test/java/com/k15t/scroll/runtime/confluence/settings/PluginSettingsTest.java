/*
 * Calls the PluginSettings bean directly with the sample app's setting definitions to check scope
 * rules and storage. A write outside a definition's scope is expected to have no effect. A value
 * equal to the default is expected to remove the stored entry, and booleans are expected to be
 * stored in Bandana as text.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.example.scrollsample.SampleSettingsProvider;
import com.k15t.scroll.runtime.confluence.TestHost;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettings;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PluginSettingsTest {

    private static final String SAMPLE = "com.example.scroll-sample";

    @Test
    public void settingsKeepToTheirScope() throws Exception {
        PluginSettings settings = TestHost.get().getBean(PluginSettings.class);

        // FORMATS is global-only, so the write for DOC is not kept and the global value stays the
        // default [pdf]. TITLE is space-only and behaves the same way from the other side.
        settings.set(SAMPLE, SampleSettingsProvider.FORMATS, Arrays.asList("html"), "DOC");
        assertNull(settings.get(SAMPLE, SampleSettingsProvider.FORMATS, "DOC"));
        assertEquals("[pdf]", settings.get(SAMPLE, SampleSettingsProvider.FORMATS).toString());

        settings.set(SAMPLE, SampleSettingsProvider.TITLE, "Global title");
        assertNull(settings.get(SAMPLE, SampleSettingsProvider.TITLE));
        assertEquals("Documentation", settings.get(SAMPLE, SampleSettingsProvider.TITLE, "DOC"));

        settings.set(SAMPLE, SampleSettingsProvider.THEME, "dark", "PRIV");
        assertEquals("dark", settings.get(SAMPLE, SampleSettingsProvider.THEME, "PRIV"));
        assertEquals("light", settings.get(SAMPLE, SampleSettingsProvider.THEME));
        // Setting THEME back to its default, light, leaves no Bandana entry under the PRIV space
        // context.
        settings.set(SAMPLE, SampleSettingsProvider.THEME, "light", "PRIV");
        assertNull(TestHost.get().getBean(BandanaManager.class).getValue(new ConfluenceBandanaContext("PRIV"), SAMPLE + ":theme", false));
    }

    @Test
    public void booleanStoredAsText() throws Exception {
        PluginSettings settings = TestHost.get().getBean(PluginSettings.class);
        settings.set(SAMPLE, SampleSettingsProvider.ENABLED, false);
        try {
            assertEquals("false", TestHost.get().getBean(BandanaManager.class)
                    .getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, SAMPLE + ":enabled", false));
            assertEquals(Boolean.FALSE, settings.get(SAMPLE, SampleSettingsProvider.ENABLED));
        } finally {
            // Restores the default true so that other tests see the shared host state unchanged.
            settings.set(SAMPLE, SampleSettingsProvider.ENABLED, true);
        }
    }
}
