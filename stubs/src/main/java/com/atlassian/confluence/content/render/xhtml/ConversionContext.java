// Stand-in for Confluence's ConversionContext (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

import java.util.HashMap;
import java.util.Map;

public class ConversionContext {

    private final PageContext pageContext;
    private final Map<String, Object> properties = new HashMap<>();

    public ConversionContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public String getSpaceKey() {
        return pageContext.getSpaceKey();
    }

    public ContentEntityObject getEntity() {
        return pageContext.getEntity();
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }
}
