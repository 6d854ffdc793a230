package com.k15t.scroll.runtime.api.content.repository;

import java.util.List;
import java.util.Map;

/**
 * Gives access to the repositories of all registered repository factories.
 */
public interface RepositoryManager {

    /**
     * @return the repository of the first factory that creates one, or null.
     */
    Repository getRepository(String repositoryKey, Map<String, Object> parameters) throws RepositoryException;

    /**
     * @return the properties offered by the first factory that returns a list.
     */
    List<RepositoryProperty> getAvailableProperties(String spaceKey);
}
