// Stand-in for Confluence's ConfluenceUser: a user of the stand-in host's data (stubs/, no part of the app).
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

public class ConfluenceUser implements User {

    private final UserKey key;
    private final String name;
    private final String fullName;
    private final String password;
    private final boolean administrator;

    public ConfluenceUser(String key, String name, String fullName, String password, boolean administrator) {
        this.key = new UserKey(key);
        this.name = name;
        this.fullName = fullName;
        this.password = password;
        this.administrator = administrator;
    }

    public UserKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    public boolean hasPassword(String candidate) {
        return password.equals(candidate);
    }

    /** Whether the user is a Confluence administrator. */
    public boolean isAdministrator() {
        return administrator;
    }

    @Override
    public String toString() {
        return name;
    }
}
