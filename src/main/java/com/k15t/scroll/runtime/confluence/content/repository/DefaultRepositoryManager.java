/*
 * Exported as a service, this manager answers repository lookups by asking the enabled repository
 * factory modules in descending weight order and returning the first non-null answer. The two
 * lookup methods and getRegisteredFactories all go through listModuleFactoryDescriptors. That
 * method fetches and sorts a fresh list on every call, so factories enabled or disabled at runtime
 * are seen on the next call.
 */
package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ExportAsService
@Component
public class DefaultRepositoryManager implements RepositoryManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultRepositoryManager.class);

    @Autowired
    private PluginAccessor pluginAccessor;

    /*
        Loop takes each repository factory in turn and returns any repository it creates.
     */
    @Override
    public Repository getRepository(String repositoryKey, Map<String, Object> parameters) throws RepositoryException {
        for (RepositoryFactoryModuleDescriptor md : listModuleFactoryDescriptors()) {
            // Each pass creates a new factory instance through the descriptor. A
            // RepositoryException thrown by a factory propagates at once, so lower-weight
            // factories are not tried.
            Repository repository = md.getModule().createRepository(repositoryKey, parameters);
            if (repository != null) {
                return repository;
            }
        }
        // Null is returned when no factory claims the key, including when no factory modules are
        // enabled, so callers must check the result.
        return null;
    }

    /*
        Loop takes each repository factory in turn and returns the list of available properties created by the first provider that returns a non-null list.
     */
    @Override
    public List<RepositoryProperty> getAvailableProperties(String spaceKey) {
        for (RepositoryFactoryModuleDescriptor md : listModuleFactoryDescriptors()) {
            List<RepositoryProperty> properties = md.getModule().getAvailableProperties(spaceKey);
            if (properties != null) {
                return properties;
            }
        }
        // An empty list, never null, is returned when no factory answers.
        return Collections.emptyList();
    }

    private List<RepositoryFactoryModuleDescriptor> listModuleFactoryDescriptors() {
        // The descriptors are copied into a new list, so the sort below works on a list owned by
        // this method.
        List<RepositoryFactoryModuleDescriptor> moduleDescriptors = new ArrayList<>(pluginAccessor
                .getEnabledModuleDescriptorsByClass(RepositoryFactoryModuleDescriptor.class));

        // Collections.sort uses compareTo and is stable. The weights 50, 200 and 10 come out as
        // 200, 50, 10, and equal weights keep the order the accessor returned.
        Collections.sort(moduleDescriptors); // ensure relevant classes are at the top of the list
        return moduleDescriptors;
    }

    /**
     * This method is not part of RepositoryManager; it gives callers of the concrete class the
     * same sorted list that the lookups use, and logs it at debug level.
     */
    public List<RepositoryFactoryModuleDescriptor> getRegisteredFactories() {
        List<RepositoryFactoryModuleDescriptor> factories = listModuleFactoryDescriptors();
        logger.debug("Currently registered factories: {}", factories);
        return factories;
    }

}
