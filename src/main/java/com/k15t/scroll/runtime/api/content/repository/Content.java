package com.k15t.scroll.runtime.api.content.repository;

import com.atlassian.confluence.user.ConfluenceUser;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;

import java.util.List;

/**
 * A piece of content of a repository, such as a page.
 */
public interface Content {

    String getId();

    String getTitle();

    /**
     * @return the body of the content.
     */
    String getContent();

    boolean isHomePage();

    boolean hasPermission(ConfluenceUser user, ContentPermission permission);

    List<? extends Content> getChildren();

    List<? extends Content> getAncestors();
}
