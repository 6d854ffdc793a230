/*
 * Stores plugin setting values in Bandana, keyed by plugin key and setting key, within a Bandana
 * context built from the space key. Enabled modules of type PluginSettingsProviderModuleDescriptor
 * define the settings. getRegisteredPlugins and getAvailablePluginSettings read those definitions,
 * while get and set read and write values. Each read and write first checks the setting's scope
 * against whether a space key is given, and values are converted to and from storage form by their
 * setting type. set publishes a PluginSettingChangedEvent after each write that passes the scope
 * check.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingChangedEvent;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of the plugin settings API. This implementation stores and persists
 * all configuration data via the bandana manager.
 */
@ExportAsService
@Component
public class DefaultPluginSettings implements PluginSettings {

    /**
     * Values of these storage classes are stored as they are. Boolean is converted to and from a
     * String, and any other class is rejected with IllegalArgumentException.
     */
    private static final Set<Class> SUPPORTED_TYPES = new HashSet<>(Arrays.asList(
            Properties.class,
            Map.class,
            List.class,
            String.class
    ));

    @Autowired
    private PluginAccessor pluginAccessor;

    @Autowired
    private BandanaManager bandanaManager;

    @Autowired
    private EventPublisher eventPublisher;

    /**
     * Collected through a set, so a plugin with several provider modules appears once. The order
     * of the returned list is not defined.
     */
    List<String> getRegisteredPlugins() {
        Set<String> result = new HashSet<>();

        for (PluginSettingsProviderModuleDescriptor md : listProviders()) {
            result.add(md.getPluginKey());
        }

        return new ArrayList<>(result);
    }

    private List<PluginSettingsProviderModuleDescriptor> listProviders() {
        return new ArrayList<>(pluginAccessor.getEnabledModuleDescriptorsByClass(PluginSettingsProviderModuleDescriptor.class));
    }

    List<PluginSettingDef> getAvailablePluginSettings(String pluginKey, String spaceKey) {
        List<PluginSettingDef> result = new ArrayList<>();

        for (PluginSettingsProviderModuleDescriptor md : listProviders(pluginKey)) {
            Set<PluginSettingDef> allSettings = md.getModule().getAvailablePluginSettings();

            for (PluginSettingDef pluginSetting : allSettings) {
                // Null definitions are skipped, and so are definitions whose scope does not fit
                // the space key. A null space key therefore yields the settings that are not
                // SPACE-scoped.
                if (pluginSetting != null && isInRightScope(pluginSetting, spaceKey)) {
                    result.add(pluginSetting);
                }
            }
        }

        return result;
    }

    private List<PluginSettingsProviderModuleDescriptor> listProviders(String pluginKey) {
        List<PluginSettingsProviderModuleDescriptor> result = new ArrayList<>();
        for (PluginSettingsProviderModuleDescriptor md : listProviders()) {
            // StringUtils.equals treats two nulls as equal, so a null plugin key matches only
            // descriptors whose plugin key is null.
            if (StringUtils.equals(pluginKey, md.getPluginKey())) {
                result.add(md);
            }
        }
        return result;
    }

    @Override
    public <T> T get(String pluginKey, PluginSettingDef<T> pluginSettingDef) {
        return get(pluginKey, pluginSettingDef, null);
    }

    @Override
    public <T> T get(String pluginKey, PluginSettingDef<T> pluginSettingDef, String spaceKey) {
        if (!isInRightScope(pluginSettingDef, spaceKey)) {
            // Reads outside the setting's scope return null, not the default value.
            return null;
        }

        T value = (T) bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), createKey(pluginKey, pluginSettingDef), false);
        // A missing stored value falls back to the definition's default, which is not passed
        // through deserialize.
        return value != null ? deserialize(value, pluginSettingDef) : pluginSettingDef.getDefaultValue();
    }

    private boolean isInRightScope(PluginSettingDef pluginSettingDef, String spaceKey) {
        // False for a GLOBAL definition asked with a space key, or a SPACE definition asked
        // without one. Every other combination is in scope.
        return !((pluginSettingDef.getScope().equals(PluginSettingDef.Scope.GLOBAL) && spaceKey != null)
                || (pluginSettingDef.getScope().equals(PluginSettingDef.Scope.SPACE) && spaceKey == null));
    }

    private String createKey(String pluginKey, PluginSettingDef pluginSettingDef) {
        // For example, plugin key a.b and setting key x give a.b:x.
        return pluginKey + ":" + pluginSettingDef.getKey();
    }

    private <T> T deserialize(T value, PluginSettingDef setting) {
        if (SUPPORTED_TYPES.contains(setting.getSettingType().getStorageClass())) {
            return value;

        } else if (Boolean.class.equals(setting.getSettingType().getStorageClass())) {
            // Boolean settings are stored as a String, so a stored "true" becomes Boolean.TRUE.
            return (T) Boolean.valueOf((String)value);

        } else {
            throw new IllegalArgumentException("Unsupported type: '" + setting.getSettingType().getStorageClass().getCanonicalName() + "'");
        }
    }

    @Override
    public void set(String pluginKey, PluginSettingDef pluginSettingDef, Object value) {
        set(pluginKey, pluginSettingDef, value, null);
    }

    @Override
    public void set(String pluginKey, PluginSettingDef pluginSettingDef, Object value, String spaceKey) {
        if (!isInRightScope(pluginSettingDef, spaceKey)) {
            // Writes outside the setting's scope are dropped silently and publish no event.
            return;
        }

        String settingsKey = createKey(pluginKey, pluginSettingDef);
        PluginSettingChangedEvent.EventType eventType = PluginSettingChangedEvent.EventType.UPDATE_VALUE;

        // A null value, or one equal to the default, removes the stored entry instead of storing
        // it. get then returns the default, and the event reports SET_TO_DEFAULT_VALUE.
        if (value == null || value.equals(pluginSettingDef.getDefaultValue())) {
            bandanaManager.removeValue(new ConfluenceBandanaContext(spaceKey), settingsKey);
            eventType = PluginSettingChangedEvent.EventType.SET_TO_DEFAULT_VALUE;

        } else {
            bandanaManager.setValue(new ConfluenceBandanaContext(spaceKey), settingsKey, serialize(value, pluginSettingDef));
        }

        eventPublisher.publish(new PluginSettingChangedEvent(spaceKey, eventType, settingsKey, pluginSettingDef.getScope()));
    }


    private Object serialize(Object value, PluginSettingDef setting) {
        if (SUPPORTED_TYPES.contains(setting.getSettingType().getStorageClass())) {
            return value;

        } else if (Boolean.class.equals(setting.getSettingType().getStorageClass())) {
            // Booleans become their String form, which is what deserialize expects to read back.
            return value.toString();

        } else {
            throw new IllegalArgumentException("Unsupported type: '" + setting.getSettingType().getStorageClass().getCanonicalName() + "'");
        }
    }
}
