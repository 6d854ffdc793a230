/*
 * Holds one setting's name, current and default values, type label, description and allowed
 * options. Both values are typed Object so any kind of value fits, and the options list is kept as
 * passed.
 */
package com.k15t.scroll.runtime.confluence.settings.model;

import java.util.List;

public class JsonSetting {
    public String name;
    public Object value;
    public Object defaultValue;
    public String settingType;
    public String description;
    public List<String> options;

    public JsonSetting() { }

    public JsonSetting(String name, Object value, Object defaultValue, String settingType, String description, List<String> options) {
        this.name = name;
        this.value = value;
        this.defaultValue = defaultValue;
        this.settingType = settingType;
        this.description = description;
        this.options = options;
    }
}
