/*
 * An admin-only diagnostic endpoint that lists the enabled repository factory modules as plain
 * text. They appear in the same order DefaultRepositoryManager tries them, preceded by how long
 * fetching and sorting took. The concrete DefaultRepositoryManager is injected because
 * getRegisteredFactories is only declared there.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.plugins.rest.common.security.jersey.AdminOnlyResourceFilter;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleDescriptor;
import com.k15t.scroll.runtime.confluence.content.repository.DefaultRepositoryManager;
import com.sun.jersey.spi.container.ResourceFilters;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/repository-factories")
public class RepositoryFactoryResource extends AbstractRepositoryResource {

    private static final Logger logger = LoggerFactory.getLogger(RepositoryFactoryResource.class);

    @Autowired
    private DefaultRepositoryManager repositoryManager;

    @GET
    @ResourceFilters({AdminOnlyResourceFilter.class})
    @Produces({MediaType.TEXT_PLAIN})
    public Response getRegisteredFactories() {
        // Wall-clock milliseconds around the call cover the plugin accessor lookup and the sort,
        // and nothing else.
        long before = System.currentTimeMillis();
        List<RepositoryFactoryModuleDescriptor> factories = repositoryManager.getRegisteredFactories();
        long after = System.currentTimeMillis();
        StringBuilder result = new StringBuilder();
        result.append("Retrieved module descriptors list in ").append((after - before)).append(" ms.\n\n");
        result.append("Currently available repository factory modules in order of relevance:\n\n");
        for (RepositoryFactoryModuleDescriptor factory : factories) {
            // Each enabled factory gets one line holding its complete module key and the display
            // name of its plugin, in descending weight order.
            result.append(factory.getCompleteKey()).append(" from plugin '").append(factory.getPlugin().getName()).append("'\n");
        }
        return Response.ok(result.toString()).build();
    }
}
