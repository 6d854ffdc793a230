// Stand-in for Confluence's PageRequest (stubs/, no part of the app).
package com.atlassian.confluence.api.model.pagination;

public interface PageRequest {

    int getStart();

    int getLimit();
}
