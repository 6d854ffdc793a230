// Sample app (stubs/, no part of the app): turns a page found by CQL into its runtime content. It needs the result's
// space expanded to find the page's tree.
package com.example.scrollsample;

import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.PermissionManager;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

public class SampleSearchResultConverter implements CqlContentSearchResultConverter {

    @Autowired
    private PermissionManager permissionManager;

    @Override
    public Collection<String> requireExpansions() {
        return Arrays.asList("space", "body.storage");
    }

    @Override
    public Content convert(SearchResult<?> searchResult, CqlContentSearchRequest request) {
        if (!(searchResult.getEntity() instanceof ContentEntityObject) || !searchResult.getExpansions().contains("space")) {
            return null;
        }
        ContentEntityObject page = (ContentEntityObject) searchResult.getEntity();
        return "page".equals(page.getType()) ? new SampleContent(page, page.getSpace().getHomePage(), permissionManager) : null;
    }
}
