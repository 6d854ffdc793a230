// Stand-in for Spark's ConfluenceIframeSpaceAppAction, written from this app's callers: the space of its key parameter (stubs/, no part of the app).
package com.k15t.spark.confluence;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.security.PermissionHelper;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.message.LocaleResolver;

import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

public class ConfluenceIframeSpaceAppAction {

    @Autowired
    protected AccessModeService accessModeService;

    @Autowired
    private SpaceManager spaceManager;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private LocaleResolver localeResolver;

    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String index() {
        return "success";
    }

    /**
     * The stand-in knows only space administration: any permission asked for needs it.
     */
    public boolean hasPermissionForSpace(List<String> permissions, Space space) {
        return space != null && permissionHelper.canAdminister(AuthenticatedUserThreadLocal.get(), space);
    }

    public Space getSpace() {
        return spaceManager.getSpace(key);
    }

    public Locale getLocale() {
        return localeResolver.getLocale();
    }
}
