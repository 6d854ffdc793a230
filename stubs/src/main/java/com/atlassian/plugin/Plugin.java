// Stand-in for the Atlassian Plugins framework's Plugin: a plugin the stand-in host loaded (stubs/, no part of the app).
package com.atlassian.plugin;

public class Plugin {

    private final String key;
    private final String name;

    public Plugin(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
