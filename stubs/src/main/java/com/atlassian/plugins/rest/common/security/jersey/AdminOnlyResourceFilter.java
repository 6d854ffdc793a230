// Stand-in for Atlassian REST's AdminOnlyResourceFilter: 401 for anonymous, 403 for non-administrators (stubs/, no part of the app).
package com.atlassian.plugins.rest.common.security.jersey;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class AdminOnlyResourceFilter implements ResourceFilter, ContainerRequestFilter {

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return null;
    }

    @Override
    public ContainerRequest filter(ContainerRequest request) {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user == null) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        if (!user.isAdministrator()) {
            throw new WebApplicationException(Response.Status.FORBIDDEN);
        }
        return request;
    }
}
