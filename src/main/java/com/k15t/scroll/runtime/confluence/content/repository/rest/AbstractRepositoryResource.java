/*
 * Base class for the repository REST resources. It turns request parameters into repository
 * properties, looks up the repository for a space key through RepositoryManager, and checks that
 * the current user may view it. Around each manager call it sets two thread-local switches to true
 * and restores their earlier values in finally. Code that runs inside the lookup on the same
 * thread can therefore read them, and nothing is left changed for the rest of the request.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.cache.ThreadLocalCacheAccessor;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractRepositoryResource {

    /**
     * These are keys in the thread-local cache; both are set to true only while a manager call is
     * running.
     */
    private static final String VERSION_FILTERING_SWITCH_KEY = "com.k15t.scroll.platform.services.runtime.repository.version-filtering";
    private static final String LATEST_VERSION_SWITCH_KEY = "com.k15t.scroll.platform.services.runtime.repository.enable-latest-version";

    @Autowired
    private RepositoryManager repositoryManager;

    /**
     * Values stored through this accessor live in Confluence's thread-local cache, so a switch set
     * in one request thread is not seen by others even though the field is shared.
     */
    private final ThreadLocalCacheAccessor<String, Boolean> switchAccessor = ThreadLocalCacheAccessor.newInstance();

    /**
     * A missing repository and one the user may not view both give the same 404. A
     * RepositoryException becomes a 500 whose plain-text body is the exception message.
     */
    protected Repository getRepositoryWithViewPermission(String spaceKey, HttpServletRequest request) {
        Map<String, Object> properties = getRepositoryProperties(request);
        try {
            Repository repository = getRepository(spaceKey, properties);
            if (repository != null && repository.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
                return repository;
            }
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
        } catch (RepositoryException e) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(e.getMessage())
                    .type(MediaType.TEXT_PLAIN_TYPE)
                    .build());
        }
    }

    /**
     * Each request parameter becomes a String property under its name. getParameter returns only
     * the first value, so ?a=1&a=2 yields a=1.
     */
    protected Map<String, Object> getRepositoryProperties(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<>();
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String parameterName = paramNames.nextElement();
            result.put(parameterName, request.getParameter(parameterName));
        }
        return result;
    }

    protected Repository getRepository(String spaceKey, Map<String, Object> properties) throws RepositoryException {
        // The previous values are read before they are overwritten, and an absent value is treated
        // as false. A switch that was never set is therefore stored as false afterwards rather
        // than left absent.
        Boolean filterSwitchPrevious = ObjectUtils.defaultIfNull(switchAccessor.get(VERSION_FILTERING_SWITCH_KEY), false);
        Boolean latestSwitchPrevious = ObjectUtils.defaultIfNull(switchAccessor.get(LATEST_VERSION_SWITCH_KEY), false);
        try {
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, true);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, true);
            // The finally block restores both switches even when the lookup throws
            // RepositoryException.
            return repositoryManager.getRepository(spaceKey, properties);
        } finally {
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, filterSwitchPrevious);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, latestSwitchPrevious);
        }
    }

    /**
     * This follows the same save, set and restore pattern as getRepository, this time around the
     * property lookup.
     */
    protected List<RepositoryProperty> getAvailableProperties(String spaceKey) {
        Boolean previousFilteringValue = ObjectUtils.defaultIfNull(switchAccessor.get(VERSION_FILTERING_SWITCH_KEY), false);
        Boolean latestSwitchPrevious = ObjectUtils.defaultIfNull(switchAccessor.get(LATEST_VERSION_SWITCH_KEY), false);
        try {
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, true);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, true);
            return repositoryManager.getAvailableProperties(spaceKey);
        } finally {
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, previousFilteringValue);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, latestSwitchPrevious);
        }
    }

}
