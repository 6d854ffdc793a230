// Stand-in for Confluence's BaseConfluenceCondition: a web item condition (stubs/, no part of the app).
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Map;

public abstract class BaseConfluenceCondition {

    /**
     * @param context the web item's context, with the space under "space"
     */
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(new WebInterfaceContext((Space) context.get("space")));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
