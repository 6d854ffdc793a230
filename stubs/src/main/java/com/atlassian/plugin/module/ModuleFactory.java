// Stand-in for the Atlassian Plugins framework's ModuleFactory (stubs/, no part of the app).
package com.atlassian.plugin.module;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;

public interface ModuleFactory {

    <T> T createModule(String className, AbstractModuleDescriptor<T> descriptor);
}
