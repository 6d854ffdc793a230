/*
 * Drives the settings REST resource through the test host. It reads a plugin's settings list for
 * the global scope (_GLOBAL_) or for a space key, posts changes, and checks statuses, error
 * messages and the PluginSettingChangedEvent objects that are published. Request bodies are
 * written with single quotes and turned into JSON by post, and setting picks one entry out of a
 * plugin's settings list by name. The event listener and read-only mode are undone in finally
 * blocks.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.event.api.EventPublisher;
import com.k15t.scroll.runtime.confluence.TestHost;
import com.k15t.scroll.runtime.confluence.TestHost.Reply;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

import static com.k15t.scroll.runtime.confluence.TestHost.call;
import static com.k15t.scroll.runtime.confluence.TestHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PluginSettingsRestTest {

    private static final String SETTINGS = "/rest/scroll-runtime/1.0/settings/";
    private static final String SAMPLE = "com.example.scroll-sample";

    @Test
    public void readSettings() throws Exception {
        Map<?, ?> plugin = (Map<?, ?>) get(SETTINGS + "_GLOBAL_", "admin").json(List.class).get(0);
        assertEquals("Scroll Sample App", plugin.get("pluginName"));
        Map<?, ?> theme = setting(plugin, "theme");
        assertEquals("light", theme.get("value"));
        assertEquals("light", theme.get("defaultValue"));
        assertEquals("SELECT", theme.get("settingType"));
        assertEquals("The theme the pages are shown with.", theme.get("description"));
        assertEquals("[light, dark]", theme.get("options").toString());

        // A user without admin rights on DOC gets 403 and a JSON message naming the user and the
        // space. The user who may administer DOC is refused the global scope but allowed DOC.
        Reply forbidden = get(SETTINGS + "DOC", "paul");
        assertEquals(403, forbidden.status);
        assertEquals("User 'paul' does not have administration permissions for space 'DOC'.", forbidden.json(Map.class).get("message"));
        assertEquals(403, get(SETTINGS + "_GLOBAL_", "sam").status);
        assertEquals(200, get(SETTINGS + "DOC", "sam").status);
    }

    @Test
    public void saveSetting() throws Exception {
        List<Object> events = new ArrayList<>();
        Consumer<Object> listener = events::add;
        TestHost.get().getBean(EventPublisher.class).register(listener);
        try {
            assertEquals(200, post("DOC", "sam", "{'pluginKey': '" + SAMPLE + "', 'key': 'footer', 'value': 'Imprint'}").status);
            assertEquals("Imprint", setting(get(SETTINGS + "DOC", "sam").json(List.class).get(0), "footer").get("value"));
            // The value saved for the space does not show up in the global scope, which still
            // returns the empty default.
            assertEquals("", setting(get(SETTINGS + "_GLOBAL_", "admin").json(List.class).get(0), "footer").get("value"));

            // Posting the empty string, which equals the default, is expected to publish
            // SET_TO_DEFAULT_VALUE rather than UPDATE_VALUE. The event's settingKey joins plugin
            // key and setting name with a colon, for example com.example.scroll-sample:footer.
            assertEquals(200, post("DOC", "sam", "{'pluginKey': '" + SAMPLE + "', 'key': 'footer', 'value': ''}").status);
            assertEquals("", setting(get(SETTINGS + "DOC", "sam").json(List.class).get(0), "footer").get("value"));
            assertEquals(PluginSettingChangedEvent.EventType.UPDATE_VALUE, ((PluginSettingChangedEvent) events.get(0)).typeOfChange);
            assertEquals(PluginSettingChangedEvent.EventType.SET_TO_DEFAULT_VALUE, ((PluginSettingChangedEvent) events.get(1)).typeOfChange);
            assertEquals(SAMPLE + ":footer", ((PluginSettingChangedEvent) events.get(1)).settingKey);
        } finally {
            TestHost.get().getBean(EventPublisher.class).unregister(listener);
        }

        // A body without pluginKey gives 400. enabled is defined with global scope only, and
        // posting it for DOC gives 404. A non-admin of DOC gets 403.
        assertEquals(400, post("DOC", "sam", "{'key': 'footer', 'value': 'x'}").status);
        assertEquals(404, post("DOC", "sam", "{'pluginKey': '" + SAMPLE + "', 'key': 'enabled', 'value': false}").status);
        assertEquals(403, post("DOC", "paul", "{'pluginKey': '" + SAMPLE + "', 'key': 'footer', 'value': 'x'}").status);
    }

    @Test
    public void saveInReadOnlyModeIsRefused() throws Exception {
        AccessModeService accessModeService = TestHost.get().getBean(AccessModeService.class);
        accessModeService.setReadOnlyAccessModeEnabled(true);
        try {
            Reply reply = post("_GLOBAL_", "admin", "{'pluginKey': '" + SAMPLE + "', 'key': 'theme', 'value': 'dark'}");
            assertEquals(405, reply.status);
            assertEquals("Confluence is in read-only mode.", reply.json(Map.class).get("message"));
        } finally {
            accessModeService.setReadOnlyAccessModeEnabled(false);
        }
        // After read-only mode is lifted the theme still reads light, so the refused save stored
        // nothing.
        assertTrue(get(SETTINGS + "_GLOBAL_", "admin").body.contains("\"value\":\"light\""));
    }

    /**
     * Throws AssertionError instead of returning null, so a missing setting fails the test with
     * its name rather than with a later NullPointerException.
     */
    static Map<?, ?> setting(Object plugin, String name) {
        for (Object setting : (List<?>) ((Map<?, ?>) plugin).get("settings")) {
            if (name.equals(((Map<?, ?>) setting).get("name"))) {
                return (Map<?, ?>) setting;
            }
        }
        throw new AssertionError("no setting " + name);
    }

    private static Reply post(String spaceKey, String user, String json) throws Exception {
        // Replaces every single quote with a double quote, so the values in a body must not
        // contain single quotes themselves.
        return call("POST", SETTINGS + spaceKey, user, json.replace('\'', '"'));
    }
}
