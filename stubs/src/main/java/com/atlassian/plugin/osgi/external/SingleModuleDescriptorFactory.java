// Stand-in for the Atlassian Plugins framework's SingleModuleDescriptorFactory: a module type (stubs/, no part of the app).
package com.atlassian.plugin.osgi.external;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.hostcontainer.HostContainer;

public class SingleModuleDescriptorFactory<T extends AbstractModuleDescriptor<?>> implements ListableModuleDescriptorFactory {

    private final HostContainer hostContainer;
    private final String type;
    private final Class<T> descriptorClass;

    public SingleModuleDescriptorFactory(HostContainer hostContainer, String type, Class<T> descriptorClass) {
        this.hostContainer = hostContainer;
        this.type = type;
        this.descriptorClass = descriptorClass;
    }

    public String getType() {
        return type;
    }

    /**
     * @return a new descriptor for a module of the given type, or null where it is not this factory's type.
     */
    public T getModuleDescriptor(String type) {
        return this.type.equals(type) ? hostContainer.create(descriptorClass) : null;
    }
}
