/*
 * Holds one value of a repository property, identified only by its key.
 */
package com.k15t.scroll.runtime.api.content.repository;

public interface RepositoryPropertyValue {

    String getKey();
}
