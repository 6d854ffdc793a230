/*
 * Represents a successful CQL search page: the converted items plus the total, start index, page
 * size and query, all read from the service's response.
 */
package com.k15t.scroll.runtime.confluence.content.search.cqlsearch;

import com.atlassian.confluence.api.model.search.SearchPageResponse;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultItem;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResults;

import java.util.List;

class CqlContentSearchSuccessResultsImpl implements CqlContentSearchResults {
    private final SearchPageResponse<SearchResult<?>> cqlResults;
    private final List<CqlContentSearchResultItem> resultItems;

    public CqlContentSearchSuccessResultsImpl(
            SearchPageResponse<SearchResult<?>> cqlResult,
            List<CqlContentSearchResultItem> results) {
        this.cqlResults = cqlResult;
        this.resultItems = results;
    }


    @Override
    public List<CqlContentSearchResultItem> getItems() {
        return resultItems;
    }

    /**
     * Total, start and limit come from the response rather than the request, so they describe the
     * page the service returned.
     */
    @Override
    public int getTotal() {
        return cqlResults.totalSize();
    }

    @Override
    public int getStartIndex() {
        return cqlResults.getPageRequest().getStart();
    }

    @Override
    public int getMaxResultsPerPage() {
        return cqlResults.getPageRequest().getLimit();
    }

    @Override
    public String getCqlQuery() {
        return cqlResults.getCqlQuery();
    }

    /**
     * Always null, which is how callers can tell this result from the error result.
     */
    @Override
    public String getCqlErrorMessage() {
        // no error if we have been created
        return null;
    }
}
