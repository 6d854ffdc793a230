/*
 * Carries the input of CqlContentSearchManager.search: a CQL query, the start index and size of
 * the page of results, and optional highlight markers. Every value is set once in the constructor
 * and only read afterwards. Nothing here checks the values, so a null query or a negative index
 * reaches the search as given.
 */
package com.k15t.scroll.runtime.confluence.content.cqlsearch;

import javax.annotation.Nullable;

public class CqlContentSearchRequest {

    private final String cqlQuery;
    private final int startIndex;
    private final int pageSize;
    private final HighlightMarkers highlightMarkers;

    /**
     * @param highlightMarkers the markers that enclose the matches in titles and descriptions, or null for none.
     */
    public CqlContentSearchRequest(String cqlQuery, int startIndex, int pageSize, @Nullable HighlightMarkers highlightMarkers) {
        this.cqlQuery = cqlQuery;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
        this.highlightMarkers = highlightMarkers;
    }

    public String getCqlQuery() {
        return cqlQuery;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Nullable
    public HighlightMarkers getHighlightMarkers() {
        return highlightMarkers;
    }

    /**
     * The start and end strings are stored as given; no check keeps them non-null or tells them
     * apart.
     */
    public static class HighlightMarkers {

        private final String start;
        private final String end;

        public HighlightMarkers(String start, String end) {
            this.start = start;
            this.end = end;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}
