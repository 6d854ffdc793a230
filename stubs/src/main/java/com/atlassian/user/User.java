// Stand-in for Atlassian User's User (stubs/, no part of the app).
package com.atlassian.user;

public interface User {

    String getName();

    String getFullName();
}
