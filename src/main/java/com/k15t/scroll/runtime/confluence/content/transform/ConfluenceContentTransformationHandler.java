package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * The handler a caller hands to {@link ContentTransformationContextService#begin} to take part in the runtime
 * transformation of Confluence content.
 */
public interface ConfluenceContentTransformationHandler extends ContentTransformationHandler {

    /**
     * @return the provider of templates that replace the default templates of the runtime macros, or null.
     */
    @Nullable
    TemplateOverrideProvider getTemplateOverrideProvider();

    /**
     * @return additional entries for the Velocity context of the runtime macros, or null.
     */
    @Nullable
    Map<String, Object> getAdditionalVelocityContext();

    /**
     * Called for every macro of the content; returns the macro definition to use instead.
     */
    MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition);
}
