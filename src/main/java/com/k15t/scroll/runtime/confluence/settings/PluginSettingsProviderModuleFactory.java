/*
 * Registers the scroll-plugin-settings-provider module type with the plugin system. Module
 * elements of that type in plugin descriptors become PluginSettingsProviderModuleDescriptor
 * instances, which DefaultPluginSettings then finds among the enabled module descriptors.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ModuleType(ListableModuleDescriptorFactory.class)
@Component
public class PluginSettingsProviderModuleFactory extends SingleModuleDescriptorFactory<PluginSettingsProviderModuleDescriptor> {

    @Autowired
    public PluginSettingsProviderModuleFactory(HostContainer hostContainer) {
        super(hostContainer, "scroll-plugin-settings-provider", PluginSettingsProviderModuleDescriptor.class);
    }
}
