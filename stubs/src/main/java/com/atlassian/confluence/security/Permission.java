// Stand-in for Confluence's Permission (stubs/, no part of the app).
package com.atlassian.confluence.security;

public enum Permission {
    VIEW
}
