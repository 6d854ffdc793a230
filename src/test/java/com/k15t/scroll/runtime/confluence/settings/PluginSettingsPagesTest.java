/*
 * Requests the settings pages through the test host as different users and inspects the returned
 * HTML, status and redirect. The global and space action pages embed the settings servlet in an
 * iframe whose URL carries the root component, locale and space key. The servlet page itself
 * carries the context path and the settings REST path in its markup. Read-only mode and the
 * settings provider descriptors live on shared host beans, so each test restores them in a finally
 * block.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.plugin.PluginAccessor;
import com.k15t.scroll.runtime.confluence.TestHost;
import com.k15t.scroll.runtime.confluence.TestHost.Reply;

import java.util.List;

import org.junit.Test;

import static com.k15t.scroll.runtime.confluence.TestHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginSettingsPagesTest {

    /**
     * Path of the servlet that renders the settings app; the action pages point their iframes at
     * it under the /confluence context path.
     */
    private static final String SERVLET = "/plugins/servlet/scroll-runtime/settings";

    @Test
    public void globalSettingsPage() throws Exception {
        Reply page = get("/plugins/scroll-runtime/settings-global.action", "admin");
        assertTrue(page.body.contains("src=\"/confluence" + SERVLET + "?root_cmp=settings-global&loc="));

        Reply app = get(SERVLET + "?root_cmp=settings-global&loc=en", "admin");
        assertTrue(app.body.contains("<meta id=\"k15t-confluence-context-path\" name=\"k15t-confluence-context-path\" content=\"/confluence\">"));
        assertTrue(app.body.contains("/rest/scroll-runtime/1.0/settings/"));

        assertTrue(get("/plugins/scroll-runtime/settings-global.action", "sam").body.contains("Not Permitted"));
        // With no user, the servlet answers 302 and redirects to the login action with an
        // os_destination parameter.
        Reply anonymous = get(SERVLET + "?root_cmp=settings-global", null);
        assertEquals(302, anonymous.status);
        assertTrue(anonymous.location.contains("/confluence/login.action?os_destination="));
    }

    @Test
    public void spaceSettingsPage() throws Exception {
        assertTrue(get("/plugins/scroll-runtime/settings-space.action?key=DOC", "sam").body
                .contains("src=\"/confluence" + SERVLET + "?root_cmp=settings-space-tools&loc=en&spaceKey=DOC\""));
        assertTrue(get("/plugins/scroll-runtime/settings-space.action?key=DOC", "paul").body.contains("Not Permitted"));
        assertTrue(get("/plugins/scroll-runtime/settings-space.action?key=PRIV", "sam").body.contains("Not Permitted"));

        AccessModeService accessModeService = TestHost.get().getBean(AccessModeService.class);
        // Read-only mode is a host-wide switch, and the finally block turns it off again so later
        // tests do not run in read-only mode.
        accessModeService.setReadOnlyAccessModeEnabled(true);
        try {
            assertTrue(get("/plugins/scroll-runtime/settings-space.action?key=DOC", "sam").body.contains("<iframe"));
            assertTrue(get(SERVLET + "?root_cmp=settings-space-tools&spaceKey=DOC", "sam").body
                    .contains("name=\"k15t-readonly-mode-enabled\" content=\"true\""));
        } finally {
            accessModeService.setReadOnlyAccessModeEnabled(false);
        }
    }

    @Test
    public void spaceToolsEntryOnlyWhereAppOffersSpaceSettings() throws Exception {
        String entry = "href=\"/confluence/plugins/scroll-runtime/settings-space.action?key=DOC\"";
        assertTrue(get("/spaces/spacetools.action?key=DOC", "sam").body.contains(entry));

        PluginAccessor pluginAccessor = TestHost.get().getPluginAccessor();
        List<PluginSettingsProviderModuleDescriptor> providers = pluginAccessor.getEnabledModuleDescriptorsByClass(PluginSettingsProviderModuleDescriptor.class);
        // Removing every enabled settings provider descriptor should hide the space tools entry.
        // They are added back in finally because the plugin accessor is shared across tests.
        providers.forEach(pluginAccessor::removeModuleDescriptor);
        try {
            assertFalse(get("/spaces/spacetools.action?key=DOC", "sam").body.contains(entry));
        } finally {
            providers.forEach(pluginAccessor::addModuleDescriptor);
        }
    }
}
