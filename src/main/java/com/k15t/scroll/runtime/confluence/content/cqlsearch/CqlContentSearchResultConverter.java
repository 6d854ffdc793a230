package com.k15t.scroll.runtime.confluence.content.cqlsearch;

import com.atlassian.confluence.api.model.search.SearchResult;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Implemented by the scroll-cql-content-search-result-converter modules of other apps.
 */
public interface CqlContentSearchResultConverter {

    /**
     * @return the expansions this converter needs in the search results.
     */
    Collection<String> requireExpansions();

    /**
     * @return the content of the search result, or null if this converter does not support it.
     */
    @Nullable
    Content convert(SearchResult<?> searchResult, CqlContentSearchRequest request);
}
