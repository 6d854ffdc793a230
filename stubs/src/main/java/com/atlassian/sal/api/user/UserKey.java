// Stand-in for SAL's UserKey (stubs/, no part of the app).
package com.atlassian.sal.api.user;

import java.util.Objects;

public class UserKey {

    private final String userKey;

    public UserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserKey && Objects.equals(userKey, ((UserKey) o).userKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userKey);
    }
}
