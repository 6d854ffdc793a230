/*
 * Registers repository factory modules with weights on the shared host and checks that the
 * repository manager asks them from highest to lowest weight, stopping at the first non-null
 * answer. SilentFactory always passes on and AnsweringFactory fails when asked for a repository,
 * so the order of asks shows in the results. Modules added by a test are removed in finally so
 * later tests on the shared host don't see them.
 */
package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.confluence.TestHost;
import com.k15t.scroll.runtime.confluence.content.provider.CqlContentSearchResultConverterModuleDescriptor;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleDescriptor;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import standin.confluence.StandInHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class RepositoryManagerTest {

    /** Answers nothing, so that the factories after it are asked. */
    public static class SilentFactory implements RepositoryFactory {

        @Override
        public Repository createRepository(String repositoryKey, Map<String, Object> parameters) {
            return null;
        }

        @Override
        public List<RepositoryProperty> getAvailableProperties(String spaceKey) {
            return null;
        }
    }

    /** Answers every key, but must not be asked where a factory of more weight answers. */
    public static class AnsweringFactory implements RepositoryFactory {

        @Override
        public Repository createRepository(String repositoryKey, Map<String, Object> parameters) {
            // Reaching this means the manager went past a factory that had already answered.
            throw new AssertionError("asked after a factory of more weight answered");
        }

        @Override
        public List<RepositoryProperty> getAvailableProperties(String spaceKey) {
            // An empty list is not null, so it ends the property lookup wherever no heavier
            // factory answered.
            return Collections.emptyList();
        }
    }

    @Test
    public void factoriesAskedByWeightUntilOneAnswers() throws Exception {
        StandInHost host = TestHost.get();
        Plugin plugin = new Plugin("test-plugin", "Test Plugin");
        RepositoryFactoryModuleFactory moduleType = host.getBean(RepositoryFactoryModuleFactory.class);
        AbstractModuleDescriptor<?> low = host.addModuleDescriptor(plugin, module("low", AnsweringFactory.class, "1"), moduleType);
        AbstractModuleDescriptor<?> high = host.addModuleDescriptor(plugin, module("high", SilentFactory.class, "20"), moduleType);
        try {
            // Weight 20 sorts before the sample factory and weight 1 after it.
            assertEquals("[test-plugin:high, com.example.scroll-sample:page-tree-factory, test-plugin:low]", host.getBean(DefaultRepositoryManager.class)
                    .getRegisteredFactories().stream().map(RepositoryFactoryModuleDescriptor::getCompleteKey).collect(Collectors.toList()).toString());

            RepositoryManager repositoryManager = host.getBean(RepositoryManager.class);
            // The silent factory returns null, the sample factory returns the DOC repository with
            // home page 100, and the answering factory is never asked.
            assertEquals("100", repositoryManager.getRepository("DOC", Collections.emptyMap()).getHomePage().getId());
            assertEquals("home", repositoryManager.getAvailableProperties("DOC").get(0).getKey());
            // For NONE the silent factory passes on and the result is an empty list rather than
            // null.
            assertEquals(Collections.emptyList(), repositoryManager.getAvailableProperties("NONE"));
        } finally {
            // Removal runs even when an assertion fails, so the shared host keeps no test modules.
            host.getPluginAccessor().removeModuleDescriptor(low);
            host.getPluginAccessor().removeModuleDescriptor(high);
        }
    }

    @Test
    public void moduleWithInvalidWeightDoesNotLoad() throws Exception {
        StandInHost host = TestHost.get();
        Plugin plugin = new Plugin("test-plugin", "Test Plugin");
        // A weight that is not a number makes the module fail to load, so addModuleDescriptor
        // returns null.
        assertNull(host.addModuleDescriptor(plugin, module("heavy", SilentFactory.class, "heavy"), host.getBean(RepositoryFactoryModuleFactory.class)));

        ModuleFactory moduleFactory = host.getBean(ModuleFactory.class);
        for (AbstractModuleDescriptor<?> descriptor : new AbstractModuleDescriptor<?>[] {
                new RepositoryFactoryModuleDescriptor(moduleFactory), new CqlContentSearchResultConverterModuleDescriptor(moduleFactory)}) {
            try {
                // Both descriptor types reject a module element without a weight attribute by
                // throwing PluginParseException from init.
                descriptor.init(plugin, module("unweighted", SilentFactory.class, null));
                fail("a module without a weight was accepted");
            } catch (PluginParseException expected) {
                // expected
            }
        }
    }

    /**
     * Builds a module element with the given key and class; the weight attribute is left out when
     * weight is null. RepositoryRestTest reuses it.
     */
    static Element module(String key, Class<?> type, String weight) throws Exception {
        return DocumentHelper.parseText("<scroll-content-repository-factory key='" + key + "' class='" + type.getName() + "'"
                + (weight != null ? " weight='" + weight + "'" : "") + "/>").getRootElement();
    }
}
