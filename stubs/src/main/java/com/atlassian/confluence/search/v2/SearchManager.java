// Stand-in for Atlassian's SearchManager: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.confluence.search.v2;

public interface SearchManager {
}
