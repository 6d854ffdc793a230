/*
 * Exposes the static begin and end of ContentTransformationContext as an exported service, so
 * other components can open and close a transformation context on the current request.
 */
package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import org.springframework.stereotype.Component;

/**
 * Implementation of the {@link ContentTransformationContextService}.
 */
@ExportAsService
@Component
public class DefaultContentTransformationContextService implements ContentTransformationContextService {

    @Override
    public void begin(ContentTransformationHandler handler, boolean pageLayoutProcessingEnabled) {
        ContentTransformationContext.begin(handler, pageLayoutProcessingEnabled);
    }


    @Override
    public void end() {
        ContentTransformationContext.end();
    }

}
