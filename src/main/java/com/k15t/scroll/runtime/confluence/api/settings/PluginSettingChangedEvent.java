/*
 * Carries, in public mutable fields, which setting changed, for which space and scope, and whether
 * it received a new value or was reset to its default.
 */
package com.k15t.scroll.runtime.confluence.api.settings;

public class PluginSettingChangedEvent {

    public enum EventType {
        UPDATE_VALUE,
        SET_TO_DEFAULT_VALUE,
    }

    public String spaceKey;
    public EventType typeOfChange;
    public String settingKey;
    public PluginSettingDef.Scope scope;

    public PluginSettingChangedEvent(String spaceKey, EventType typeOfChange, String settingKey, PluginSettingDef.Scope scope) {
        this.spaceKey = spaceKey;
        this.typeOfChange = typeOfChange;
        this.settingKey = settingKey;
        this.scope = scope;
    }
}
