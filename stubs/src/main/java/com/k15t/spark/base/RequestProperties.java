// Stand-in for Spark's RequestProperties, written from this app's callers (stubs/, no part of the app).
package com.k15t.spark.base;

import javax.servlet.http.HttpServletRequest;

public class RequestProperties {

    private final HttpServletRequest request;

    public RequestProperties(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
