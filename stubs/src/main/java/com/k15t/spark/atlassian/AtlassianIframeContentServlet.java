// Stand-in for Spark's AtlassianIframeContentServlet, written from this app's callers: serves the app page of its init-param resource-path (stubs/, no part of the app).
package com.k15t.spark.atlassian;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.user.UserManager;
import com.k15t.spark.base.RequestProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.context.ApplicationContext;

public abstract class AtlassianIframeContentServlet extends HttpServlet {

    private final LoginUriProvider loginUriProvider;

    /**
     * Only the login provider is kept; the user manager, locale resolver, application properties
     * and application context are ignored in this stub.
     */
    protected AtlassianIframeContentServlet(LoginUriProvider loginUriProvider, UserManager userManager, LocaleResolver localeResolver,
                                            ApplicationProperties applicationProperties, ApplicationContext applicationContext) {
        this.loginUriProvider = loginUriProvider;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        RequestProperties props = new RequestProperties(request);
        if (!verifyPermissions(props, response)) {
            String query = request.getQueryString() != null ? "?" + request.getQueryString() : "";
            response.sendRedirect(loginUriProvider.getLoginUri(URI.create(request.getRequestURI() + query)).toString());
            return;
        }
        String path = getInitParameter("resource-path") + "index.html";
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path.replaceFirst("^/", ""))) {
            if (in == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
                return;
            }
            Document document = Jsoup.parse(in, "UTF-8", "");
            customizeIframeContentDocument(document, props);
            response.setContentType("text/html;charset=UTF-8");
            response.getOutputStream().write(document.outerHtml().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Every request passes here unless a subclass overrides this; a false result redirects to the
     * login page, passing the request URI and query string as the return address.
     */
    protected boolean verifyPermissions(RequestProperties props, HttpServletResponse response) {
        return true;
    }

    protected void customizeIframeContentDocument(Document document, RequestProperties props) {
    }
}
