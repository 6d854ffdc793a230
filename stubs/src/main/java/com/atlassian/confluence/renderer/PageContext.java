// Stand-in for Confluence's PageContext (stubs/, no part of the app).
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageContext {

    private final ContentEntityObject entity;

    public PageContext(ContentEntityObject entity) {
        this.entity = entity;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    /**
     * @return the context of the page that is rendered: the host renders no content included in other content, so this one.
     */
    public PageContext getOriginalContext() {
        return this;
    }

    public String getSpaceKey() {
        return entity != null ? entity.getSpace().getKey() : null;
    }
}
