// Stand-in for Confluence's Versioned (stubs/, no part of the app).
package com.atlassian.confluence.core;

public interface Versioned {

    Versioned getLatestVersion();
}
