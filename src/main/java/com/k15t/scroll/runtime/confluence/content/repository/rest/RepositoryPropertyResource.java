/*
 * Serves GET /repository/{spaceKey}/property, returning a JSON object keyed by property key for a
 * space the user can view. Each entry holds key, defaultValue and allowedValues, with values
 * reduced to their keys. The properties come from the first factory that answers. Unlike the other
 * resources, it checks Confluence space view permission directly instead of resolving a repository
 * from request parameters.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/repository/{spaceKey}/property")
public class RepositoryPropertyResource extends AbstractRepositoryResource {
    @Autowired
    PermissionManager permissionManager;

    @Autowired
    SpaceManager spaceManager;

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getProperties(@PathParam("spaceKey") String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        // An unknown space and a space the user may not view both give 404, with the space key as
        // the entity.
        if (space != null && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, space)) {
            List<RepositoryProperty> availableProperties = getAvailableProperties(spaceKey);
            // A HashMap keeps no order, and a later property with the same key replaces the
            // earlier entry.
            Map<String, Map<String, Object>> transformed = new HashMap<>();
            for (RepositoryProperty property : availableProperties) {
                Map<String, Object> propertyParam = new HashMap<>();
                propertyParam.put("key", property.getKey());
                propertyParam.put("defaultValue", asStringOrNull(property.getDefaultValue()));
                // Lists.transform returns a lazy view, so asStringOrNull runs when the list is
                // read during serialisation, keeping the source list's order and size.
                propertyParam.put("allowedValues", Lists.transform(property.getAllowedValues(),
                            new Function<RepositoryPropertyValue, String>() {
                        @Override
                        public String apply(@Nullable RepositoryPropertyValue input) {
                            return asStringOrNull(input);
                        }
                    })
                );
                transformed.put(property.getKey(), propertyParam);
            }
            return Response.ok(transformed).build();
        } else {
            return Response.status(Response.Status.NOT_FOUND).entity(spaceKey).build();
        }
    }

    /**
     * Reduces a property value to its key and maps null to null. A null default value or a null
     * list element therefore shows up as null in the JSON.
     */
    private String asStringOrNull(RepositoryPropertyValue o) {
        return o != null ? o.getKey() : null;
    }

}
