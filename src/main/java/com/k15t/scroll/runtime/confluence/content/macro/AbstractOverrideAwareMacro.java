/*
 * Renders a macro from a Velocity context built by a subclass. It uses the override template when
 * the active content transformation supplies one for this macro's name, and otherwise the template
 * at getDefaultTemplatePath.
 */
package com.k15t.scroll.runtime.confluence.content.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;
import com.k15t.scroll.runtime.confluence.content.transform.render.ConfluenceRenderedTemplate;
import com.k15t.scroll.runtime.confluence.content.transform.render.Template;

import java.util.Map;

public abstract class AbstractOverrideAwareMacro implements OverrideAwareMacro {

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        final TemplateOverrideProvider overrideProvider = RuntimeMacroUtil.getTemplateOverrideProvider();
        final Template template = overrideProvider != null ? overrideProvider.getOverrideTemplate(getMacroName()) : null;
        // The macro's own context is merged over the handler's additional context, so for a shared
        // key the macro's value wins.
        final Map<String, Object> velocityContext = RuntimeMacroUtil.enrichContext(getVelocityContext(parameters, conversionContext, body));
        // When there is no override provider, or none registered for this name, a new default
        // template is built on every call.
        return template != null ? template.render(velocityContext) : getDefaultTemplate().render(velocityContext);
    }

    private ConfluenceRenderedTemplate getDefaultTemplate() throws MacroExecutionException {
        return new ConfluenceRenderedTemplate(getDefaultTemplatePath());
    }

    protected abstract Map<String, Object> getVelocityContext(Map<String, String> parameters, ConversionContext conversionContext, String renderedBody) throws MacroExecutionException;

    protected abstract String getMacroName();
}
