// Stand-in for SAL's UserManager (stubs/, no part of the app).
package com.atlassian.sal.api.user;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import javax.servlet.http.HttpServletRequest;

public class UserManager {

    /**
     * @return the name of the user the stand-in host signed in for the request, or null for anonymous.
     */
    public String getRemoteUser(HttpServletRequest request) {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user != null ? user.getName() : null;
    }
}
