// Stand-in for Atlassian's ListableModuleDescriptorFactory: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.plugin.osgi.external;

public interface ListableModuleDescriptorFactory {
}
