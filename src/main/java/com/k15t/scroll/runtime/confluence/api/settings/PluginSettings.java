package com.k15t.scroll.runtime.confluence.api.settings;

/**
 * This component provides read and write access to the plugin configuration settings.
 */
public interface PluginSettings {

    /**
     * Fetches the setting value from the plugin configuration.
     *
     * @param spaceKey
     *           If this is a scoped request, the key of the space, to check the value for. If this is a global
     *           value, this parameter can be null.
     */
    <T> T get(String pluginKey, PluginSettingDef<T> setting, String spaceKey);

    /**
     * Fetches the setting value that is not scoped to a space.
     */
    <T> T get(String pluginKey, PluginSettingDef<T> setting);

    /**
     * @param spaceKey
     *           If this is a scoped request, the key of the space, to check the value for. If this is a global
     *           value, this parameter can be null.
     */
    void set(String pluginKey, PluginSettingDef setting, Object value, String spaceKey);

    /**
     * Update only the non-space-specific property.
     */
    void set(String pluginKey, PluginSettingDef setting, Object value);
}
