// Stand-in for Confluence's StaticHttpContext: the request the stand-in host serves on this thread (stubs/, no part of the app).
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public class StaticHttpContext {

    private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<>();

    public HttpServletRequest getRequest() {
        return request.get();
    }

    public static void setRequest(HttpServletRequest current) {
        request.set(current);
    }
}
