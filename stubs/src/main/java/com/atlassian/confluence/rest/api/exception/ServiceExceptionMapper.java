// Stand-in for Confluence's ServiceExceptionMapper: a ServiceException becomes its HTTP status and message (stubs/, no part of the app).
package com.atlassian.confluence.rest.api.exception;

import com.atlassian.confluence.api.service.exceptions.ServiceException;

import java.util.Collections;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public abstract class ServiceExceptionMapper implements ExceptionMapper<ServiceException> {

    @Override
    public Response toResponse(ServiceException exception) {
        return Response.status(exception.getStatus())
                .type(MediaType.APPLICATION_JSON)
                .entity(Collections.singletonMap("message", exception.getMessage()))
                .build();
    }

    protected abstract void _annotateThisClassWithProvider();
}
