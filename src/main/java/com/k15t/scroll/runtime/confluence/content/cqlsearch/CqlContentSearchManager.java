package com.k15t.scroll.runtime.confluence.content.cqlsearch;

/**
 * Searches Confluence with CQL and turns the results into runtime content through the registered converters.
 */
public interface CqlContentSearchManager {

    CqlContentSearchResults search(CqlContentSearchRequest request);
}
