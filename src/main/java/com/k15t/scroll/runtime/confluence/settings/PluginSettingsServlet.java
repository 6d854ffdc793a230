/*
 * Serves the iframe content of a settings page to any logged-in user and adds page metadata for
 * the client-side app. The inherited customization of the rendered document runs first. Two meta
 * tags are then appended to the document's head, one holding the site's relative base URL and one
 * saying whether read-only access mode is on. The constructor passes its services up to the base
 * class and keeps the three it uses itself.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.user.UserManager;
import com.k15t.spark.atlassian.AtlassianIframeContentServlet;
import com.k15t.spark.base.RequestProperties;

import javax.servlet.http.HttpServletResponse;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class PluginSettingsServlet extends AtlassianIframeContentServlet {

    private final UserManager userManager;
    private final ApplicationProperties applicationProperties;
    private final AccessModeService accessModeService;

    @Autowired
    public PluginSettingsServlet(LoginUriProvider loginUriProvider, UserManager userManager, LocaleResolver localeResolver, ApplicationProperties applicationProperties,
                                 ApplicationContext applicationContext, AccessModeService accessModeService) {
        super(loginUriProvider, userManager, localeResolver, applicationProperties, applicationContext);
        this.userManager = userManager;
        this.applicationProperties = applicationProperties;
        this.accessModeService = accessModeService;
    }

    /**
     * Any logged-in user passes, and the result is false only when the request has no remote user;
     * the response is never written to.
     */
    protected boolean verifyPermissions(RequestProperties props, HttpServletResponse response) {
        return userManager.getRemoteUser(props.getRequest()) != null;
    }

    @Override
    protected void customizeIframeContentDocument(Document document, RequestProperties props) {
        super.customizeIframeContentDocument(document, props);
        // Relative mode gives the base URL as a path with no scheme or host.
        injectMetaTag(document, "k15t-confluence-context-path", applicationProperties.getBaseUrl(UrlMode.RELATIVE));
        // The content is the text "true" or "false", as read when this page is built.
        injectMetaTag(document, "k15t-readonly-mode-enabled", Boolean.toString(accessModeService.isReadOnlyAccessModeEnabled()));
    }

    private void injectMetaTag(Document document, String id, String value) {
        final Element meta = document.createElement("meta");
        meta.attr("id", id);
        // The id and the name get the same value, so the tag can be looked up by either.
        meta.attr("name", id);
        meta.attr("content", value);
        document.head().appendChild(meta);
    }
}
