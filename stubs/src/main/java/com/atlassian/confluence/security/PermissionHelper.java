// Stand-in for Confluence's PermissionHelper (stubs/, no part of the app).
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

public class PermissionHelper {

    private final PermissionManager permissionManager;

    public PermissionHelper(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public boolean canAdminister(User user, Space space) {
        return permissionManager.isSpaceAdministrator(user, space);
    }

    public boolean isConfluenceAdministrator(User user) {
        return user != null && ((ConfluenceUser) user).isAdministrator();
    }
}
