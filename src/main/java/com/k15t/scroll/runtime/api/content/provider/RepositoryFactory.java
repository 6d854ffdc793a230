package com.k15t.scroll.runtime.api.content.provider;

import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.List;
import java.util.Map;

/**
 * Implemented by the scroll-content-repository-factory modules of other apps.
 */
public interface RepositoryFactory {

    /**
     * @return the repository for the given key, or null if this factory does not serve it.
     */
    Repository createRepository(String repositoryKey, Map<String, Object> parameters) throws RepositoryException;

    /**
     * @return the properties that repositories of the given space accept, or null if this factory does not serve it.
     */
    List<RepositoryProperty> getAvailableProperties(String spaceKey);
}
