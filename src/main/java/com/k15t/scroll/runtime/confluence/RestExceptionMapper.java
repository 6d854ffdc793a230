package com.k15t.scroll.runtime.confluence;

import com.atlassian.confluence.rest.api.exception.ServiceExceptionMapper;

import javax.ws.rs.ext.Provider;

/**
 * Registers Confluence's service exception mapping as a JAX-RS provider.
 */
@Provider
public class RestExceptionMapper extends ServiceExceptionMapper {

    @Override
    protected void _annotateThisClassWithProvider() { }
}
