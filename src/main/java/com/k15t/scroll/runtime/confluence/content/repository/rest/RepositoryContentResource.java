/*
 * Serves GET /repository/{spaceKey}/content/{contentId}, returning one content item with its body
 * as JSON. The base class builds the repository from the request parameters and checks repository
 * view permission, throwing WebApplicationException for 404 or 500 before this method goes on.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/repository/{spaceKey}/content")
public class RepositoryContentResource extends AbstractRepositoryResource {

    @GET
    @Path("/{contentId}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getContent(@PathParam("spaceKey") String spaceKey, @PathParam("contentId") String contentId, @Context HttpServletRequest request) {
        Repository repository = getRepositoryWithViewPermission(spaceKey, request);
        Content content = repository.getContent(contentId);
        // Both a missing item and one the user may not view answer 404, with the requested id as
        // the entity.
        if (content != null && content.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            return Response.ok(JaxbContent.withContentBody(content)).build();
        } else {
            return Response.status(Response.Status.NOT_FOUND).entity(contentId).build();
        }
    }

}
