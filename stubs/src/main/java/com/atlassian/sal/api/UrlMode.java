// Stand-in for SAL's UrlMode (stubs/, no part of the app).
package com.atlassian.sal.api;

public enum UrlMode {
    RELATIVE,
    ABSOLUTE
}
