// Stand-in for Confluence's SearchPageResponse (stubs/, no part of the app).
package com.atlassian.confluence.api.model.search;

import com.atlassian.confluence.api.model.pagination.PageRequest;

import java.util.List;

public class SearchPageResponse<T> {

    private final List<T> results;
    private final int totalSize;
    private final PageRequest pageRequest;
    private final String cqlQuery;

    public SearchPageResponse(List<T> results, int totalSize, PageRequest pageRequest, String cqlQuery) {
        this.results = results;
        this.totalSize = totalSize;
        this.pageRequest = pageRequest;
        this.cqlQuery = cqlQuery;
    }

    public List<T> getResults() {
        return results;
    }

    public int totalSize() {
        return totalSize;
    }

    public PageRequest getPageRequest() {
        return pageRequest;
    }

    public String getCqlQuery() {
        return cqlQuery;
    }
}
