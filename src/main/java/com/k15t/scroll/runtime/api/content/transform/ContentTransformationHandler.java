package com.k15t.scroll.runtime.api.content.transform;

/**
 * Handed in by the caller that starts a runtime transformation.
 */
public interface ContentTransformationHandler {
}
