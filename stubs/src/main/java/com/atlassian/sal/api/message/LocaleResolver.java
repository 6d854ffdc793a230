// Stand-in for SAL's LocaleResolver (stubs/, no part of the app).
package com.atlassian.sal.api.message;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleResolver {

    public Locale getLocale(HttpServletRequest request) {
        return request != null ? request.getLocale() : Locale.getDefault();
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
}
