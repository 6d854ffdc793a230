// Stand-in for Confluence's BootstrapManager (stubs/, no part of the app).
package com.atlassian.confluence.setup;

public class BootstrapManager {

    private final String contextPath;

    public BootstrapManager(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getWebAppContextPath() {
        return contextPath;
    }
}
