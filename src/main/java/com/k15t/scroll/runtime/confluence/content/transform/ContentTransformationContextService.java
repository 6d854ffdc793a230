package com.k15t.scroll.runtime.confluence.content.transform;

import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

/**
 * Starts and ends a runtime transformation for the current request. Every call to {@link #begin} must be followed by
 * a call to {@link #end}.
 */
public interface ContentTransformationContextService {

    void begin(ContentTransformationHandler handler, boolean pageLayoutProcessingEnabled);

    void end();
}
