/*
 * Event object that carries only the name of a logging profile, set once at construction.
 */
package com.k15t.scroll.runtime.confluence.logging;

public class LoggingProfileUpdateEvent {

    private String profileName;

    public LoggingProfileUpdateEvent(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileName() {
        return profileName;
    }
}
