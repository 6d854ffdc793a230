// Stand-in for Confluence's ConfluenceWebResourceManager: collects the resources a request requires (stubs/, no part of the app).
package com.atlassian.confluence.plugin.webresource;

import com.atlassian.confluence.util.RequestCacheThreadLocal;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConfluenceWebResourceManager {

    @SuppressWarnings("unchecked")
    public void requireResource(String moduleCompleteKey) {
        ((Set<String>) RequestCacheThreadLocal.getRequestCache()
                .computeIfAbsent("required-web-resources", k -> new LinkedHashSet<String>())).add(moduleCompleteKey);
    }
}
