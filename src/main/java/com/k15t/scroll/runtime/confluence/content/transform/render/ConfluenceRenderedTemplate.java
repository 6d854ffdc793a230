/*
 * Implements Template by keeping one template path and handing it, with the context map of each
 * render call, to VelocityUtils.getRenderedTemplate, so one instance can render any number of
 * contexts.
 */
package com.k15t.scroll.runtime.confluence.content.transform.render;

import com.atlassian.confluence.util.velocity.VelocityUtils;

import java.util.Map;

/**
 * A Velocity template from the classpath, rendered by Confluence.
 */
public class ConfluenceRenderedTemplate implements Template {

    private final String templatePath;

    public ConfluenceRenderedTemplate(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public String render(Map<String, Object> context) {
        return VelocityUtils.getRenderedTemplate(templatePath, context);
    }
}
