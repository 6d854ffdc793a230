// Stand-in for Confluence's UserAccessor, over the stand-in host's users (stubs/, no part of the app).
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;

import java.util.Map;

public class UserAccessor {

    private final Map<String, ConfluenceUser> usersByName;

    public UserAccessor(Map<String, ConfluenceUser> usersByName) {
        this.usersByName = usersByName;
    }

    public ConfluenceUser getUserByName(String name) {
        return usersByName.get(name);
    }

    public ConfluenceUser getExistingUserByKey(UserKey key) {
        return usersByName.values().stream().filter(user -> user.getKey().equals(key)).findFirst().orElse(null);
    }
}
