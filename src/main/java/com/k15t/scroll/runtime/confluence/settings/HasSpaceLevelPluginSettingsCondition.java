/*
 * Web condition that shows an item only in a space context, and only if some registered plugin
 * offers at least one setting available for that space. The answer is cached per space key in the
 * current HTTP request.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.web.context.StaticHttpContext;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Checks whether any plugin that is currently enabled provides at least one space setting
 */
public class HasSpaceLevelPluginSettingsCondition extends BaseConfluenceCondition {

    private static final String CACHE_ATTRIBUTE_PREFIX = "HasSpaceAppSettingsCondition.value.";

    @Autowired
    private DefaultPluginSettings pluginSettings;

    @Override
    protected boolean shouldDisplay(WebInterfaceContext context) {
        if (context.getSpace() == null) {
            // Outside a space context the item is hidden.
            return false;
        }

        String spaceKey = context.getSpace().getKey();

        HttpServletRequest request = new StaticHttpContext().getRequest();
        // The cached value lives as a request attribute, so it is computed once per space per
        // request and recomputed on the next request.
        Boolean shouldDisplay = (Boolean) request.getAttribute(CACHE_ATTRIBUTE_PREFIX + spaceKey);

        if (shouldDisplay == null) {
            shouldDisplay = pluginSettings.getRegisteredPlugins().stream().anyMatch(pluginKey ->
                    !pluginSettings.getAvailablePluginSettings(pluginKey, spaceKey).isEmpty()
            );

            request.setAttribute(CACHE_ATTRIBUTE_PREFIX + spaceKey, shouldDisplay);
        }

        return shouldDisplay;
    }
}
