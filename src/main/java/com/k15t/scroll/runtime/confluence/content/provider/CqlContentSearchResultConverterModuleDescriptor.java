/*
 * Describes a plugin module that supplies a CqlContentSearchResultConverter. During init it reads
 * an integer weight from the module's XML element, and it orders descriptors by that weight,
 * highest first. On each call, getModule asks the module factory for a new instance of the
 * declared module class.
 */
package com.k15t.scroll.runtime.confluence.content.provider;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;

import javax.annotation.Nonnull;

import org.dom4j.Element;

public class CqlContentSearchResultConverterModuleDescriptor extends AbstractModuleDescriptor<CqlContentSearchResultConverter>
        implements Comparable<CqlContentSearchResultConverterModuleDescriptor> {

    private int weight;

    public CqlContentSearchResultConverterModuleDescriptor(ModuleFactory moduleFactory) {
        super(moduleFactory);
    }

    @Override
    public void init(@Nonnull Plugin plugin, @Nonnull Element element) throws PluginParseException {
        super.init(plugin, element);

        try {
            // Integer.parseInt throws NumberFormatException, a subclass of
            // IllegalArgumentException, for a missing (null) or non-numeric attribute. Both cases
            // therefore end up as a PluginParseException that names the module's complete key.
            this.weight = Integer.parseInt(element.attributeValue("weight"));
        } catch (IllegalArgumentException ex) {
            throw new PluginParseException("Could not parse attribute 'weight' of module '"  + getCompleteKey() + "'. Make sure it is set to a valid integer value.");
        }
    }

    @Override
    public CqlContentSearchResultConverter getModule() {
        return moduleFactory.createModule(moduleClassName, this);
    }

    public int getWeight() {
        return weight;
    }

    /**
     * The arguments are swapped so that a descriptor of weight 100 sorts before one of weight 10.
     * Equal weights compare as 0.
     */
    @Override
    public int compareTo(@Nonnull CqlContentSearchResultConverterModuleDescriptor o) {
        // We want sort descending
        return Integer.compare(o.weight, this.weight);
    }

}
