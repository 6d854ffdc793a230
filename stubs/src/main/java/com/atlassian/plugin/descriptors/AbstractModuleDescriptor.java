// Stand-in for the Atlassian Plugins framework's AbstractModuleDescriptor (stubs/, no part of the app).
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;

import org.dom4j.Element;

public abstract class AbstractModuleDescriptor<T> {

    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    private Plugin plugin;
    private String key;

    public AbstractModuleDescriptor(ModuleFactory moduleFactory) {
        this.moduleFactory = moduleFactory;
    }

    /**
     * This stub only stores the key and class attributes and never throws; the framework's init
     * also requires a key and throws PluginParseException when it is missing.
     */
    public void init(Plugin plugin, Element element) throws PluginParseException {
        this.plugin = plugin;
        this.key = element.attributeValue("key");
        this.moduleClassName = element.attributeValue("class");
    }

    public abstract T getModule();

    public String getKey() {
        return key;
    }

    public String getCompleteKey() {
        return getPluginKey() + ":" + key;
    }

    public String getPluginKey() {
        return plugin.getKey();
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public String toString() {
        return getCompleteKey();
    }
}
