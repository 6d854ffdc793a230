// Stand-in for Confluence's AuthenticatedUserThreadLocal (stubs/, no part of the app).
package com.atlassian.confluence.user;

public class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> user = new ThreadLocal<>();

    public static ConfluenceUser get() {
        return user.get();
    }

    public static void set(ConfluenceUser confluenceUser) {
        user.set(confluenceUser);
    }
}
