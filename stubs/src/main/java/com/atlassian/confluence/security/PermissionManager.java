// Stand-in for Confluence's PermissionManager, over the stand-in host's space and page restrictions (stubs/, no part of the app).
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.Set;

public class PermissionManager {

    /**
     * Confluence administrators see everything; space administrators their space; others what no viewer list excludes
     * them from.
     */
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (target instanceof ContentEntityObject) {
            ContentEntityObject content = (ContentEntityObject) target;
            return hasPermission(user, permission, content.getSpace())
                    && (mayView(user, content.getViewers()) || isSpaceAdministrator(user, content.getSpace()));
        }
        Space space = (Space) target;
        return space != null && (mayView(user, space.getViewers()) || isSpaceAdministrator(user, space));
    }

    boolean isSpaceAdministrator(User user, Space space) {
        return user != null && space != null && (((ConfluenceUser) user).isAdministrator() || space.getAdministrators().contains(user.getName()));
    }

    private boolean mayView(User user, Set<String> viewers) {
        return viewers == null || user != null && (((ConfluenceUser) user).isAdministrator() || viewers.contains(user.getName()));
    }
}
