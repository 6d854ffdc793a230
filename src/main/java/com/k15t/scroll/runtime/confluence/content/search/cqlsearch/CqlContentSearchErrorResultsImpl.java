/*
 * Represents a CQL search that failed: it keeps the query text and the error message, and reports
 * an empty page with no items, zero total, zero start index and zero page size.
 */
package com.k15t.scroll.runtime.confluence.content.search.cqlsearch;

import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultItem;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResults;

import java.util.Collections;
import java.util.List;

class CqlContentSearchErrorResultsImpl implements CqlContentSearchResults {
    private final String cqlQuery;
    private final String errorMessage;

    public CqlContentSearchErrorResultsImpl(String cqlQuery, String errorMessage) {
        this.cqlQuery = cqlQuery;
        this.errorMessage = errorMessage;
    }


    /**
     * Returns the shared immutable empty list, so callers can iterate without a null check but
     * cannot add items.
     */
    @Override
    public List<CqlContentSearchResultItem> getItems() {
        return Collections.emptyList();
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public int getMaxResultsPerPage() {
        return 0;
    }

    @Override
    public String getCqlQuery() {
        return cqlQuery;
    }

    @Override
    public String getCqlErrorMessage() {
        return errorMessage;
    }
}
