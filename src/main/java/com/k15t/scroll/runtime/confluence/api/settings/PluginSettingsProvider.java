package com.k15t.scroll.runtime.confluence.api.settings;

import java.util.Set;

/**
 * Defines which settings are available in the plugin configuration for a specific plugin.
 */
public interface PluginSettingsProvider {

    /**
     * Definitions compare by key, so duplicate keys collapse into one entry.
     */
    Set<PluginSettingDef> getAvailablePluginSettings();
}
