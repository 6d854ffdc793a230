// Stand-in for the Atlassian Plugins framework's PluginAccessor: the plugins and modules the stand-in host loaded (stubs/, no part of the app).
package com.atlassian.plugin;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class PluginAccessor {

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<AbstractModuleDescriptor<?>> descriptors = new CopyOnWriteArrayList<>();

    public Plugin getPlugin(String key) {
        return plugins.get(key);
    }

    /**
     * Every added descriptor counts as enabled in this stub; the plugin framework returns only
     * descriptors of enabled modules.
     */
    public <D> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClass) {
        return descriptors.stream().filter(descriptorClass::isInstance).map(descriptorClass::cast).collect(Collectors.toList());
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getKey(), plugin);
    }

    public void addModuleDescriptor(AbstractModuleDescriptor<?> descriptor) {
        descriptors.add(descriptor);
    }

    public void removeModuleDescriptor(AbstractModuleDescriptor<?> descriptor) {
        descriptors.remove(descriptor);
    }
}
