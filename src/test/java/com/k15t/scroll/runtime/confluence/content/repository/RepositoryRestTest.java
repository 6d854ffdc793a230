/*
 * Calls the repository REST resources of the shared host as different users and checks content
 * lookup, page tree navigation, error mapping, repository properties and factory diagnostics.
 * Content that is missing, outside the repository or hidden from the user answers 404, a
 * RepositoryException answers 500 with its message, and one test adds a heavier factory to have
 * its properties served.
 */
package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;
import com.k15t.scroll.runtime.confluence.TestHost;
import com.k15t.scroll.runtime.confluence.TestHost.Reply;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import standin.confluence.StandInHost;

import static com.k15t.scroll.runtime.confluence.TestHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RepositoryRestTest {

    private static final String REST = "/rest/scroll-runtime/1.0";

    @Test
    public void contentById() throws Exception {
        Map<?, ?> content = get(REST + "/repository/DOC/content/101", "paul").json(Map.class);
        assertEquals("Install Guide", content.get("title"));
        assertTrue(((String) content.get("content")).contains("Download the installer"));

        assertEquals(404, get(REST + "/repository/DOC/content/999", "paul").status);
        // Page 102 gives 404, not 403, to a user who may not see it, and 200 to one who may.
        assertEquals(404, get(REST + "/repository/DOC/content/102", "paul").status);
        assertEquals(200, get(REST + "/repository/DOC/content/102", "sam").status);
        // Page 200 lies outside DOC, so even an administrator gets 404.
        assertEquals(404, get(REST + "/repository/DOC/content/200", "admin").status);
    }

    @Test
    public void pageTree() throws Exception {
        Map<?, ?> home = get(REST + "/repository/DOC/tree/home", "paul").json(Map.class);
        assertEquals("100", home.get("id"));
        assertEquals(true, home.get("isHomePage"));

        assertEquals("[101, 105]", ids(get(REST + "/repository/DOC/tree/100/children", "paul")));
        // Children are filtered by the caller's permission: 102 appears only for the user allowed
        // to see it.
        assertEquals("[101, 102, 105]", ids(get(REST + "/repository/DOC/tree/100/children", "sam")));
        assertEquals("[100, 101]", ids(get(REST + "/repository/DOC/tree/103/ancestors", "paul")));

        // Asking for the children of a page the user may not see also gives 404.
        assertEquals(404, get(REST + "/repository/DOC/tree/102/children", "paul").status);
        assertEquals(404, get(REST + "/repository/PRIV/tree/home", "paul").status);
        // An unknown space key also gives 404.
        assertEquals(404, get(REST + "/repository/NONE/tree/home", "paul").status);
    }

    @Test
    public void repositoryExceptionGivesServerError() throws Exception {
        // The home query parameter replaces the default home page 100 with page 101.
        assertEquals("101", get(REST + "/repository/DOC/tree/home?home=101", "paul").json(Map.class).get("id"));

        // Page 200 is outside DOC, so asking for it as home raises a RepositoryException, which
        // becomes status 500 with its message as the whole body.
        Reply reply = get(REST + "/repository/DOC/tree/home?home=200", "paul");
        assertEquals(500, reply.status);
        assertEquals("Page 200 is not part of space DOC.", reply.body);
    }

    @Test
    public void repositoryProperties() throws Exception {
        Map<?, ?> home = (Map<?, ?>) get(REST + "/repository/DOC/property", "paul").json(Map.class).get("home");
        assertEquals("100", home.get("defaultValue"));
        // Property values are serialized by their keys, so the allowed values read as plain ids.
        assertEquals("[100, 101, 102, 105]", home.get("allowedValues").toString());

        assertEquals(404, get(REST + "/repository/PRIV/property", "paul").status);
        assertEquals(404, get(REST + "/repository/NONE/property", "admin").status);

        StandInHost host = TestHost.get();
        // Weight 100 places VersionFactory ahead of the sample factory, so its property list
        // answers for DOC.
        AbstractModuleDescriptor<?> versions = host.addModuleDescriptor(new Plugin("test-plugin", "Test Plugin"),
                RepositoryManagerTest.module("versions", VersionFactory.class, "100"), host.getBean(RepositoryFactoryModuleFactory.class));
        try {
            Reply reply = get(REST + "/repository/DOC/property", "admin");
            assertEquals(200, reply.status);
            Map<?, ?> version = (Map<?, ?>) reply.json(Map.class).get("version");
            assertEquals("version", version.get("key"));
            // A null default value is still written as a key with a null value.
            assertTrue(version.containsKey("defaultValue"));
            assertNull(version.get("defaultValue"));
            assertEquals("[1.0, 2.0]", version.get("allowedValues").toString());
        } finally {
            host.getPluginAccessor().removeModuleDescriptor(versions);
        }
    }

    /** Offers one property without a default value. */
    public static class VersionFactory extends RepositoryManagerTest.SilentFactory {

        /**
         * Overrides only the properties; createRepository still returns null from SilentFactory,
         * so repositories come from other factories.
         */
        @Override
        public List<RepositoryProperty> getAvailableProperties(String spaceKey) {
            return Collections.singletonList(new RepositoryProperty() {
                @Override
                public String getKey() {
                    return "version";
                }

                @Override
                public RepositoryPropertyValue getDefaultValue() {
                    return null;
                }

                @Override
                public List<RepositoryPropertyValue> getAllowedValues() {
                    // RepositoryPropertyValue has one abstract method, so each lambda is a value
                    // whose key is the returned string.
                    return Arrays.asList(() -> "1.0", () -> "2.0");
                }
            });
        }
    }

    @Test
    public void factoryDiagnosticsForAdminsOnly() throws Exception {
        Reply reply = get(REST + "/repository-factories", "admin");
        assertEquals(200, reply.status);
        // Administrators get a listing that includes the sample factory's complete key and plugin
        // name.
        assertTrue(reply.body.contains("com.example.scroll-sample:page-tree-factory from plugin 'Scroll Sample App'"));

        // A non-administrator gets 403, and a request with no user, hence no Authorization header,
        // gets 401.
        assertEquals(403, get(REST + "/repository-factories", "sam").status);
        assertEquals(401, get(REST + "/repository-factories", null).status);
    }

    private static String ids(Reply reply) throws Exception {
        // Reads the JSON array of content objects and joins their ids, e.g. "[101, 105]".
        return ((List<?>) reply.json(List.class)).stream().map(c -> ((Map<?, ?>) c).get("id")).collect(Collectors.toList()).toString();
    }
}
