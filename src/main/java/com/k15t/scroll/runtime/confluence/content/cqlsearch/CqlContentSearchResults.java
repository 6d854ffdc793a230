package com.k15t.scroll.runtime.confluence.content.cqlsearch;

import java.util.List;

public interface CqlContentSearchResults {

    List<CqlContentSearchResultItem> getItems();

    /**
     * Counts every hit of the query, not only the items on this page.
     */
    int getTotal();

    int getStartIndex();

    int getMaxResultsPerPage();

    String getCqlQuery();

    /**
     * @return the message of an invalid CQL query, or null.
     */
    String getCqlErrorMessage();
}
