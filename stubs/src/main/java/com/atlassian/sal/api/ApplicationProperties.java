// Stand-in for SAL's ApplicationProperties: build number and base URL from host settings (stubs/, no part of the app).
package com.atlassian.sal.api;

public class ApplicationProperties {

    private final String buildNumber;
    private final String contextPath;
    private final String baseUrl;

    public ApplicationProperties(String buildNumber, String contextPath, String baseUrl) {
        this.buildNumber = buildNumber;
        this.contextPath = contextPath;
        this.baseUrl = baseUrl;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * UrlMode.AUTO always gets the absolute base URL here, where SAL may give a relative one.
     */
    public String getBaseUrl(UrlMode urlMode) {
        return urlMode == UrlMode.RELATIVE ? contextPath : baseUrl;
    }
}
