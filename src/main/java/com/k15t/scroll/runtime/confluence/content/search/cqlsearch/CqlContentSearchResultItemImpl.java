/*
 * Wraps one CQL hit together with the content a converter extracted from it. It serves the hit's
 * title and excerpt with the search's raw highlight markers swapped for the markers the request
 * asked for.
 */
package com.k15t.scroll.runtime.confluence.content.search.cqlsearch;

import com.atlassian.confluence.api.model.search.SearchResult;
import com.k15t.scroll.repository.confluence.search.HtmlAbbreviator;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultItem;

class CqlContentSearchResultItemImpl implements CqlContentSearchResultItem {
    private final Content content;
    private final SearchResult<?> searchResult;
    private final CqlContentSearchRequest.HighlightMarkers highlightMarkers;


    public CqlContentSearchResultItemImpl(
            Content content,
            SearchResult<?> searchResult,
            CqlContentSearchRequest.HighlightMarkers highlightMarkers) {
        this.content = content;
        this.searchResult = searchResult;
        this.highlightMarkers = highlightMarkers;
    }


    private String withHighlights(String withRawHighlights) {
        // Replaces the raw highlight markers of the search result with the requested ones.
        if (highlightMarkers == null) {
            return withRawHighlights;
        }
        return withRawHighlights.replace("@@@hl@@@", highlightMarkers.getStart())
                .replace("@@@endhl@@@", highlightMarkers.getEnd());
    }


    @Override
    public Content getContent() {
        return content;
    }

    @Override
    public String getTitle() {
        return withHighlights(searchResult.getTitle());
    }

    @Override
    public String getDescription() {
        return withHighlights(searchResult.getExcerpt());
    }

    @Override
    public String getDescription(int maxLength) {
        // Markers are replaced before abbreviating, so the length limit applies to the final
        // markup rather than to the raw marker text.
        return HtmlAbbreviator.abbreviate(withHighlights(searchResult.getExcerpt()), maxLength);
    }
}
