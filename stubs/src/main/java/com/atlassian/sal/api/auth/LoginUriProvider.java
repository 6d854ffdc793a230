// Stand-in for SAL's LoginUriProvider: the stand-in host's login page (stubs/, no part of the app).
package com.atlassian.sal.api.auth;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class LoginUriProvider {

    private final String contextPath;

    public LoginUriProvider(String contextPath) {
        this.contextPath = contextPath;
    }

    public URI getLoginUri(URI returnUri) {
        try {
            return URI.create(contextPath + "/login.action?os_destination=" + URLEncoder.encode(returnUri.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
