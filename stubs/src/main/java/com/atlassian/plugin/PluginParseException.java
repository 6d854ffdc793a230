// Stand-in for the Atlassian Plugins framework's PluginParseException (stubs/, no part of the app).
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message) {
        super(message);
    }
}
