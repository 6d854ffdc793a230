// Stand-in for Confluence's SearchContext (stubs/, no part of the app).
package com.atlassian.confluence.api.model.search;

public class SearchContext {

    public static final SearchContext EMPTY = new SearchContext();
}
