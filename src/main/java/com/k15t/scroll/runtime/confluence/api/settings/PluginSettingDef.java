/*
 * Describes one plugin setting: its key, value type, allowed options, typed default, scope and an
 * optional i18n description key. The static factories tie the generic type to the SettingType and
 * turn a null default into an empty string or an empty list. A definition built by a factory
 * therefore never has a null default, while the public constructor makes no such substitution. Two
 * definitions are equal when their keys are equal.
 */
package com.k15t.scroll.runtime.confluence.api.settings;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class PluginSettingDef<T> {

    public enum Scope {
        SPACE,
        GLOBAL,
        BOTH
    }

    /**
     * Each type names the Java class its stored values use; STRING, TEXT and SELECT all store a
     * String, so the storage class alone cannot tell those three apart.
     */
    public enum SettingType {
        BOOLEAN(Boolean.class),
        STRING(String.class),
        TEXT(String.class),
        SELECT(String.class),
        MULTISELECT(List.class);

        private final Class<?> storageClass;

        SettingType(Class<?> storageClass) {
            this.storageClass = storageClass;
        }

        public Class<?> getStorageClass() {
            return this.storageClass;
        }
    }

    private final String key;
    private final SettingType settingType;
    /**
     * Only the select and multi-select factories set options; the boolean, string and text
     * factories pass null here.
     */
    private final List<String> options;
    private final T defaultValue;
    private final Scope scope;
    private final String descriptionI18nKey;

    // ----------------------------------------------------------------
    // factory methods
    // ----------------------------------------------------------------

    public static PluginSettingDef<Boolean> createBoolean(String key, boolean defaultValue, Scope scope, @Nullable String descriptionI18nKey) {
        return new PluginSettingDef<>(key, SettingType.BOOLEAN, null, defaultValue, scope, descriptionI18nKey);
    }

    public static PluginSettingDef<String> createString(String key, String defaultValue, Scope scope, @Nullable String descriptionI18nKey) {
        // A null default is stored as the empty string, the same rule createText and createSelect
        // apply.
        return new PluginSettingDef<>(key, SettingType.STRING, null, defaultValue != null ? defaultValue : "", scope, descriptionI18nKey);
    }

    public static PluginSettingDef<String> createText(String key, String defaultValue, Scope scope, @Nullable String descriptionI18nKey) {
        return new PluginSettingDef<>(key, SettingType.TEXT, null, defaultValue != null ? defaultValue : "", scope, descriptionI18nKey);
    }

    public static PluginSettingDef<String> createSelect(String key, List<String> options, String defaultValue, Scope scope, @Nullable String descriptionI18nKey) {
        return new PluginSettingDef<>(key, SettingType.SELECT, options, defaultValue != null ? defaultValue : "", scope, descriptionI18nKey);
    }

    public static PluginSettingDef<List<String>> createMultiSelect(String key, List<String> options, List<String> defaultValue, Scope scope, @Nullable String descriptionI18nKey) {
        // A null default becomes Collections.emptyList(), which is immutable, so callers cannot
        // add to the returned default.
        return new PluginSettingDef<>(key, SettingType.MULTISELECT, options, defaultValue != null ? defaultValue : Collections.emptyList(), scope, descriptionI18nKey);
    }

    // ----------------------------------------------------------------
    // constructor and accessor
    // ----------------------------------------------------------------

    public PluginSettingDef(String key, SettingType settingType, List<String> options, T defaultValue, Scope scope, @Nullable String descriptionI18nKey) {

        // Nothing is checked here, but the key must be non-null because equals and hashCode
        // dereference it.
        this.key = key;
        this.settingType = settingType;
        this.options = options;
        this.defaultValue = defaultValue;
        this.scope = scope;
        this.descriptionI18nKey = descriptionI18nKey;
    }

    public String getKey() {
        return this.key;
    }

    public SettingType getSettingType() {
        return this.settingType;
    }

    public List<String> getOptions() {
        return this.options;
    }

    public T getDefaultValue() {
        return this.defaultValue;
    }

    public Scope getScope() {
        return this.scope;
    }

    /**
     * Returns null when no description key was given, which every factory allows.
     */
    public String getdescriptionI18nKey() {
        return this.descriptionI18nKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PluginSettingDef<?> that = (PluginSettingDef<?>) o;

        // Only the key is compared, so definitions with the same key but different types, defaults
        // or scopes are equal, and a Set such as the one PluginSettingsProvider returns keeps just
        // one of them.
        return this.key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
