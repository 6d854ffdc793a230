// Stand-in for Spark's ConfluenceIframeAdminAppAction, written from this app's callers: permitted for Confluence administrators (stubs/, no part of the app).
package com.k15t.spark.confluence;

import com.atlassian.confluence.security.PermissionHelper;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.message.LocaleResolver;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

public class ConfluenceIframeAdminAppAction {

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private LocaleResolver localeResolver;

    public String index() {
        return "success";
    }

    public boolean isPermitted() {
        return permissionHelper.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }

    public Locale getLocale() {
        return localeResolver.getLocale();
    }
}
