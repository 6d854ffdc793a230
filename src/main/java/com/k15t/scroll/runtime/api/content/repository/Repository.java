package com.k15t.scroll.runtime.api.content.repository;

import com.atlassian.confluence.user.ConfluenceUser;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;

/**
 * A tree of content, as created by a {@link com.k15t.scroll.runtime.api.content.provider.RepositoryFactory}.
 */
public interface Repository {

    boolean hasPermission(ConfluenceUser user, ContentPermission permission);

    /**
     * @return the content with the given id or null if it is not part of this repository.
     */
    Content getContent(String id);

    Content getHomePage();
}
