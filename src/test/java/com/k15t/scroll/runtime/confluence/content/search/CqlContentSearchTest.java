/*
 * Runs CQL searches through the search manager on the shared host and checks totals, item order,
 * conversion into content, highlight markers, description abbreviation, paging and the error
 * result of invalid CQL. Results are turned into content by the registered converters;
 * BlogPostConverter is added in one test to take over the blog post that otherwise stays
 * unconverted, and is removed again in finally.
 */
package com.k15t.scroll.runtime.confluence.content.search;

import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.confluence.TestHost;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchManager;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest.HighlightMarkers;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultItem;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResults;
import com.k15t.scroll.runtime.confluence.content.provider.CqlContentSearchResultConverterModuleFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CqlContentSearchTest {

    /**
     * Matches four items in DOC, one of them a blog post.
     */
    private static final String QUERY = "space = DOC AND text ~ \"installer\"";

    /** Converts blog posts only. */
    public static class BlogPostConverter implements CqlContentSearchResultConverter {

        @Override
        public Collection<String> requireExpansions() {
            // Names the history expansion that the search results must carry for this converter.
            return Collections.singletonList("history");
        }

        @Override
        public Content convert(SearchResult<?> searchResult, CqlContentSearchRequest request) {
            ContentEntityObject entity = (ContentEntityObject) searchResult.getEntity();
            // Assumes the entity is a ContentEntityObject; returning null for every type but
            // blogpost lets another converter try the result.
            return "blogpost".equals(entity.getType()) ? new BlogPost(entity.getTitle()) : null;
        }
    }

    /**
     * Minimal content built from the title alone: the title doubles as id, there is no body,
     * children or ancestors, and every permission check passes.
     */
    static class BlogPost implements Content {

        private final String title;

        BlogPost(String title) {
            this.title = title;
        }

        public String getId() {
            return title;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return null;
        }

        public boolean isHomePage() {
            return false;
        }

        public boolean hasPermission(ConfluenceUser user, ContentPermission permission) {
            return true;
        }

        public List<? extends Content> getChildren() {
            return Collections.emptyList();
        }

        public List<? extends Content> getAncestors() {
            return Collections.emptyList();
        }
    }

    @Test
    public void searchFindsPagesAsContent() throws Exception {
        CqlContentSearchResults results = search(new CqlContentSearchRequest(QUERY, 0, 10, null));
        assertEquals(4, results.getTotal());
        assertEquals("[Install Guide, Install on Linux, FAQ, Release Notes]", titles(results));
        // The first item is page 101 converted into content, while the blog post at index 3 has no
        // converter and yields null.
        assertEquals("101", results.getItems().get(0).getContent().getId());
        assertNull(results.getItems().get(3).getContent());
        // Without highlight markers the description is plain text.
        assertEquals("Download the installer and run it. Needs Java 8.", results.getItems().get(0).getDescription());
        assertNull(results.getCqlErrorMessage());
    }

    @Test
    public void highlightMarkersAndAbbreviation() throws Exception {
        CqlContentSearchResults results = search(new CqlContentSearchRequest(QUERY + " AND title ~ \"install\"", 0, 10,
                new HighlightMarkers("<b>", "</b>")));
        CqlContentSearchResultItem item = results.getItems().get(0);
        // The markers wrap the matched terms in both title and description.
        assertEquals("<b>Install</b> Guide", item.getTitle());
        assertEquals("Download the <b>installer</b> and run it. Needs Java 8.", item.getDescription());
        // With 17, "Download the " gives 13 visible characters and "ins" 16; the t would be the
        // 17th, so the text is cut there, the ellipsis added and the open b closed.
        assertEquals("Download the <b>ins\u2026</b>", item.getDescription(17));
    }

    @Test
    public void paging() throws Exception {
        // Start index 1 with page size 2 returns the second and third of the four matches; the
        // total still counts all four.
        CqlContentSearchResults results = search(new CqlContentSearchRequest(QUERY, 1, 2, null));
        assertEquals("[Install on Linux, FAQ]", titles(results));
        assertEquals(4, results.getTotal());
        assertEquals(1, results.getStartIndex());
        assertEquals(2, results.getMaxResultsPerPage());
        assertEquals(QUERY, results.getCqlQuery());
    }

    @Test
    public void invalidCqlGivesErrorResult() throws Exception {
        // A query the parser rejects gives no items and an error message, while the query is still
        // echoed.
        CqlContentSearchResults results = search(new CqlContentSearchRequest("creator in (me)", 0, 10, null));
        assertEquals("creator in (me)", results.getCqlQuery());
        assertEquals("Could not parse cql: 'creator in (me)'", results.getCqlErrorMessage());
        assertTrue(results.getItems().isEmpty());
    }

    @Test
    public void convertersTriedByWeightUntilOneConverts() throws Exception {
        // Weight 50 registers the blog post converter alongside the sample app's converter.
        AbstractModuleDescriptor<?> blogPosts = TestHost.get().addModuleDescriptor(new Plugin("test-plugin", "Test Plugin"),
                DocumentHelper.parseText("<scroll-cql-content-search-result-converter key='blog-posts' class='"
                        + BlogPostConverter.class.getName() + "' weight='50'/>").getRootElement(),
                TestHost.get().getBean(CqlContentSearchResultConverterModuleFactory.class));
        try {
            List<CqlContentSearchResultItem> items = search(new CqlContentSearchRequest(QUERY, 0, 10, null)).getItems();
            assertEquals("Release Notes", ((BlogPost) items.get(3).getContent()).getTitle());
            // Pages still come out as the sample app's content, since the blog post converter
            // returns null for them.
            assertEquals("com.example.scrollsample.SampleContent", items.get(0).getContent().getClass().getName());
        } finally {
            TestHost.get().getPluginAccessor().removeModuleDescriptor(blogPosts);
        }
    }

    private static CqlContentSearchResults search(CqlContentSearchRequest request) throws Exception {
        return TestHost.get().getBean(CqlContentSearchManager.class).search(request);
    }

    private static String titles(CqlContentSearchResults results) {
        return results.getItems().stream().map(CqlContentSearchResultItem::getTitle).collect(Collectors.toList()).toString();
    }
}
