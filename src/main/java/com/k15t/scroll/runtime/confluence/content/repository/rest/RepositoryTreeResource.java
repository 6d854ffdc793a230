/*
 * Provides tree navigation under /repository/{spaceKey}/tree: the home page, the children of a
 * page and the ancestors of a page, all without content bodies. Each endpoint first resolves the
 * repository through the base class, which throws 404 or 500. It then requires view permission on
 * the requested page, so a missing page and a hidden one answer alike.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/repository/{spaceKey}/tree")
public class RepositoryTreeResource extends AbstractRepositoryResource {

    @GET
    @Path("/home")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getHome(@PathParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {
        Repository repository = getRepositoryWithViewPermission(spaceKey, request);
        Content page = repository.getHomePage();
        // The 404 for the home page carries no entity, while the other endpoints echo the page id.
        if (page != null && page.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            return Response.ok(JaxbContent.noContentBody(page)).build();
        }
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    @GET
    @Path("/{pageId}/children")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getChildren(@PathParam("spaceKey") String spaceKey, @PathParam("pageId") String pageId, @Context HttpServletRequest request) {
        Repository repository = getRepositoryWithViewPermission(spaceKey, request);
        Content page = repository.getContent(pageId);
        if (page != null && page.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            // Each child is checked on its own, and children the user may not view are dropped
            // without error. A page with three children, one of them hidden, returns two entries
            // in the order getChildren gives.
            List<? extends Content> children = page.getChildren().stream()
                    .filter((child) -> child.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW))
                    .collect(Collectors.toList());
            return Response.ok(toJaxbPages(children)).build();
        }
        return Response.status(Response.Status.NOT_FOUND).entity(pageId).build();
    }

    @GET
    @Path("/{pageId}/ancestors")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getAncestors(@PathParam("spaceKey") String spaceKey, @PathParam("pageId") String pageId, @Context HttpServletRequest request) {
        Repository repository = getRepositoryWithViewPermission(spaceKey, request);
        Content page = repository.getContent(pageId);
        if (page != null && page.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            // The ancestor list is passed on as the repository returns it, order included, with
            // only the requested page's permission checked here.
            List<? extends Content> ancestors = page.getAncestors();
            return Response.ok(toJaxbPages(ancestors)).build();
        }
        return Response.status(Response.Status.NOT_FOUND).entity(pageId).build();
    }

    /**
     * Converts pages in input order without their bodies; an empty input gives an empty JSON
     * array.
     */
    private List<JaxbContent> toJaxbPages(List<? extends Content> pages) {
        List<JaxbContent> result = new ArrayList<>(pages.size());
        for (Content page : pages) {
            result.add(JaxbContent.noContentBody(page));
        }
        return result;
    }
}
