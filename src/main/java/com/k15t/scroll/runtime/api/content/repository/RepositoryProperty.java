package com.k15t.scroll.runtime.api.content.repository;

import java.util.List;

/**
 * A property that a repository can be created with.
 */
public interface RepositoryProperty {

    String getKey();

    /**
     * May return null; the REST reply then holds null as the default value.
     */
    RepositoryPropertyValue getDefaultValue();

    List<RepositoryPropertyValue> getAllowedValues();
}
