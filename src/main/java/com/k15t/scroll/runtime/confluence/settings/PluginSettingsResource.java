/*
 * REST resource under /settings that lists and saves plugin settings for one space, or for the
 * whole instance when the path segment equals the global Bandana context key. Both endpoints run
 * inside a transaction, check permissions first and turn the global key into a null space key
 * before calling DefaultPluginSettings, which does the scope filtering and storage. getSettings
 * builds one JSON entry per registered plugin with its setting definitions and current values.
 * saveSetting finds the posted key among the available definitions and stores the posted value.
 * The responses built in the two endpoints are marked as already expired.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.confluence.security.PermissionHelper;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef;
import com.k15t.scroll.runtime.confluence.settings.model.JsonPluginSettings;
import com.k15t.scroll.runtime.confluence.settings.model.JsonSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/settings")
public class PluginSettingsResource {

    @Autowired
    private DefaultPluginSettings pluginSettings;

    @Autowired
    private PluginAccessor pluginAccessor;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private SpaceManager spaceManager;

    @Autowired
    private I18nResolver i18nResolver;

    @Autowired
    private TransactionTemplate transactionTemplate;

    /**
     * A path segment equal to this key selects global scope; any other segment is treated as a
     * space key.
     */
    private static final String GLOBAL_KEY = ConfluenceBandanaContext.GLOBAL_CONTEXT.getContextKey();

    @GET
    @Path("/{spaceKey}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getSettings(@PathParam("spaceKey") final String spaceKey) {
        return transactionTemplate.execute(() -> {
            // This runs before any data is read. A failed check throws out of the transaction
            // callback with a 403.
            checkPermissions(spaceKey);

            List<String> pluginKeys = pluginSettings.getRegisteredPlugins();

            // checkPermissions receives the raw segment, while settings are read with null in
            // place of the global key.
            return Response.ok(createJsonPluginSettings(pluginKeys, GLOBAL_KEY.equals(spaceKey) ? null : spaceKey))
                    .expires(new Date(0)) // tell all browser caches that this response shall never be cached
                    .build();
        });
    }

    private void checkPermissions(String spaceKey) {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        // Space administrators pass for their own space, while the global key needs a Confluence
        // administrator instead.
        if (!GLOBAL_KEY.equals(spaceKey)) {
            if (!permissionHelper.canAdminister(user, spaceManager.getSpace(spaceKey))) {
                sendForbiddenStatus("User '" + user + "' does not have administration permissions for space '" + spaceKey + "'.");
            }

        } else {
            if (!permissionHelper.isConfluenceAdministrator(user)) {
                sendForbiddenStatus("User '" + user + "' is no Confluence Administrator.");
            }
        }
    }

    private void sendForbiddenStatus(String message) throws WebApplicationException {
        Map<String, String> body = new HashMap<>();
        body.put("title", "No Permissions");
        body.put("message", message);

        // Thrown rather than returned so that the JAX-RS runtime sends this 403 response, with its
        // JSON body of title and message, and the request ends at the permission check.
        throw new WebApplicationException(Response
                .status(Response.Status.FORBIDDEN)
                .type(MediaType.APPLICATION_JSON)
                .entity(body)
                .build()
        );
    }

    private List<JsonPluginSettings> createJsonPluginSettings(List<String> pluginKeys, String spaceKey) {
        List<JsonPluginSettings> plugins = new ArrayList<>();

        for (String pluginKey : pluginKeys) {
            // The display name comes from the plugin system. Each key here comes from an enabled
            // provider module.
            plugins.add(new JsonPluginSettings(pluginAccessor.getPlugin(pluginKey).getName(),
                    pluginKey,
                    createJsonSettingsForPlugin(pluginKey, spaceKey)));
        }

        return plugins;
    }

    private List<JsonSetting> createJsonSettingsForPlugin(String pluginKey, String spaceKey) {
        List<JsonSetting> settings = new ArrayList<>();

        for (PluginSettingDef pluginSetting : pluginSettings.getAvailablePluginSettings(pluginKey, spaceKey)) {
            // Each value is read with the same space key used for filtering, so it passes the
            // scope check and falls back to the default when nothing is stored.
            settings.add(createJsonSetting(pluginSettings.get(pluginKey, pluginSetting, spaceKey), pluginSetting));
        }

        return settings;
    }

    private JsonSetting createJsonSetting(Object value, PluginSettingDef pluginSetting) {
        return new JsonSetting(
                pluginSetting.getKey(),
                value,
                pluginSetting.getDefaultValue(),
                pluginSetting.getSettingType().name(),
                i18nResolver.getText(pluginSetting.getdescriptionI18nKey()),
                pluginSetting.getOptions());
    }

    @POST
    @Path("/{spaceKey}")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response saveSetting(@PathParam("spaceKey") final String spaceKey, final Map<String, Object> setting) {
        return transactionTemplate.execute(() -> {
            checkPermissions(spaceKey);

            String pluginKey = (String) setting.get("pluginKey");

            // A body without pluginKey gets a 400. A missing or unknown key field instead falls
            // through to a 404.
            if (pluginKey == null) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(Collections.singletonMap("error", "Invalid plugin key."))
                        .expires(new Date(0))
                        .build();
            }

            List<PluginSettingDef> availableSettings = pluginSettings.getAvailablePluginSettings(pluginKey, GLOBAL_KEY.equals(spaceKey) ? null : spaceKey);
            for (PluginSettingDef availableSetting : availableSettings) {
                // Only definitions in scope for the target are searched. For example, a
                // SPACE-scoped key posted to the global path ends in a 404.
                if (availableSetting.getKey().equals(setting.get("key"))) {
                    // we found our setting
                    pluginSettings.set(pluginKey, availableSetting, setting.get("value"), GLOBAL_KEY.equals(spaceKey) ? null : spaceKey);
                    return Response.ok()
                            .expires(new Date(0))
                            .build();
                }
            }

            return Response.status(Response.Status.NOT_FOUND)
                    .entity(Collections.singletonMap("error", "Specified setting not found."))
                    .expires(new Date(0))
                    .build();
        });
    }
}
