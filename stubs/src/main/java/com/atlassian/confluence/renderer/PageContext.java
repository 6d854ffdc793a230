// Stand-in for Confluence's PageContext (stubs/, no part of the app).
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageContext {

    private final ContentEntityObject entity;
    private final PageContext originalContext;

    public PageContext(ContentEntityObject entity) {
        this(entity, null);
    }

    /**
     * @param originalContext the context of the page that is rendered, where this one is for content included in it
     */
    public PageContext(ContentEntityObject entity, PageContext originalContext) {
        this.entity = entity;
        this.originalContext = originalContext;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public PageContext getOriginalContext() {
        return originalContext != null ? originalContext : this;
    }

    public String getSpaceKey() {
        return entity != null ? entity.getSpace().getKey() : null;
    }
}
