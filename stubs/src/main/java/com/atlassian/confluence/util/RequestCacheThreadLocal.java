// Stand-in for Confluence's RequestCacheThreadLocal: a cache per request, or per thread outside of requests (stubs/, no part of the app).
package com.atlassian.confluence.util;

import java.util.HashMap;
import java.util.Map;

public class RequestCacheThreadLocal {

    private static final ThreadLocal<Map<String, Object>> cache = ThreadLocal.withInitial(HashMap::new);

    public static Map<String, Object> getRequestCache() {
        return cache.get();
    }

    public static void clearRequestCache() {
        cache.remove();
    }
}
