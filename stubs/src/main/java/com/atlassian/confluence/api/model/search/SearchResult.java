// Stand-in for Confluence's SearchResult: a match with its entity (stubs/, no part of the app).
package com.atlassian.confluence.api.model.search;

import java.util.Set;

public class SearchResult<T> {

    private final T entity;
    private final String title;
    private final String excerpt;
    private final Set<String> expansions;

    /**
     * @param expansions the properties of the entity that the search expanded
     */
    public SearchResult(T entity, String title, String excerpt, Set<String> expansions) {
        this.entity = entity;
        this.title = title;
        this.excerpt = excerpt;
        this.expansions = expansions;
    }

    public Set<String> getExpansions() {
        return expansions;
    }

    public T getEntity() {
        return entity;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }
}
