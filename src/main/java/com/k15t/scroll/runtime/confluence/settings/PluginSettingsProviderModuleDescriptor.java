/*
 * Module descriptor for settings provider modules. getModule asks the module factory to create the
 * module from the configured class name on every call, without keeping the result.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingsProvider;

public class PluginSettingsProviderModuleDescriptor extends AbstractModuleDescriptor<PluginSettingsProvider> {

    public PluginSettingsProviderModuleDescriptor(ModuleFactory moduleFactory) {
        super(moduleFactory);
    }

    @Override
    public PluginSettingsProvider getModule() {
        return moduleFactory.createModule(moduleClassName, this);
    }
}
