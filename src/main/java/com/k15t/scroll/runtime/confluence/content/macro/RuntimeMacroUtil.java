/*
 * Looks up the content transformation handler bound to the current ContentTransformationContext.
 * When that handler is a Confluence one, this class exposes its template override provider and its
 * extra Velocity context. If there is no context, or the handler is another type, both lookups
 * yield null.
 */
package com.k15t.scroll.runtime.confluence.content.macro;

import com.google.common.collect.Maps;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContext;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;

import java.util.Map;

import javax.annotation.Nullable;

public class RuntimeMacroUtil {

    public static TemplateOverrideProvider getTemplateOverrideProvider() {
        final ConfluenceContentTransformationHandler handler = getConfluenceHandler();
        return handler != null ? handler.getTemplateOverrideProvider() : null;
    }

    private static @Nullable ConfluenceContentTransformationHandler getConfluenceHandler() {
        final ContentTransformationHandler handler = getHandler();
        if (handler instanceof ConfluenceContentTransformationHandler) {
            return (ConfluenceContentTransformationHandler) handler;
        }
        return null;
    }

    private static @Nullable ContentTransformationHandler getHandler() {
        // get() may return null, and that null flows upward, so getTemplateOverrideProvider gives
        // no override and enrichContext adds nothing.
        final ContentTransformationContext context = ContentTransformationContext.get();
        return context != null ? context.getHandler() : null;
    }

    public static Map<String, Object> enrichContext(Map<String, Object> velocityContext) {
        final Map<String, Object> additionalContext = getAdditionalContext();
        if (additionalContext != null) {
            // The additional context is copied first and the macro's entries are put on top: with
            // additional {a=1, b=2} and macro {b=3}, the result is {a=1, b=3}.
            final Map<String, Object> enrichedContext = Maps.newHashMap(additionalContext);
            enrichedContext.putAll(velocityContext);
            return enrichedContext;
        }

        // Without extra context, the caller's own map instance is returned unchanged rather than a
        // copy.
        return velocityContext;
    }

    private static @Nullable Map<String, Object> getAdditionalContext() {
        ConfluenceContentTransformationHandler handler = getConfluenceHandler();
        return handler != null ? handler.getAdditionalVelocityContext() : null;
    }
}
