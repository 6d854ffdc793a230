// Stand-in for the Atlassian Plugins framework's HostContainer (stubs/, no part of the app).
package com.atlassian.plugin.hostcontainer;

public interface HostContainer {

    <T> T create(Class<T> moduleClass);
}
