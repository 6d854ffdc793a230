/*
 * Registers, as a Spring component, the module type whose XML element is
 * "scroll-cql-content-search-result-converter". Plugin modules declared with that element are
 * parsed into CqlContentSearchResultConverterModuleDescriptor instances, which are built through
 * the host container.
 */
package com.k15t.scroll.runtime.confluence.content.provider;

import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ModuleType(ListableModuleDescriptorFactory.class)
@Component
public class CqlContentSearchResultConverterModuleFactory extends SingleModuleDescriptorFactory<CqlContentSearchResultConverterModuleDescriptor> {

    @Autowired
    public CqlContentSearchResultConverterModuleFactory(HostContainer hostContainer) {
        super(hostContainer, "scroll-cql-content-search-result-converter", CqlContentSearchResultConverterModuleDescriptor.class);
    }

}
