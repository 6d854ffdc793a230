/*
 * Keeps a per-request stack of transformation contexts, each holding a handler and page-layout
 * flags. The stack lives in Confluence's request cache under this class's name, so nested
 * begin/end pairs see the innermost context through get. Only begin stores a new stack; get and
 * isRuntimeTransformation return null and false outside any transformation. Each begin needs a
 * matching end, or later reads on that request see a stale context.
 */
package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Deque;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentTransformationContext {

    private static final Logger logger = LoggerFactory.getLogger(ContentTransformationContext.class);

    private final ContentTransformationHandler handler;
    private final boolean pageLayoutProcessingEnabled;
    private boolean pageLayoutWrappingDone;


    public static void begin(ContentTransformationHandler handler, boolean pageLayoutProcessingEnabled) {
        getStack(true).push(new ContentTransformationContext(handler, pageLayoutProcessingEnabled));
    }


    public static void end() {
        try {
            // Popping an empty deque throws NoSuchElementException; it is caught so an extra end
            // only logs a warning and never fails the caller.
            getStack(true).pop();
        } catch (NoSuchElementException e) {
            // Catching and ignoring here, so that we always succeed and just log the bogus call.
            logger.warn("Unbalanced transformation start/end calls.", e);
        }
    }


    @Nullable
    public static ContentTransformationContext get() {
        return getStack(false).peek();
    }


    private static Deque<ContentTransformationContext> getStack(boolean setIfNotExists) {
        String attributeName = ContentTransformationContext.class.getName();
        Object attributeValue = RequestCacheThreadLocal.getRequestCache().get(attributeName);
        final Deque<ContentTransformationContext> stack;
        // Any non-Deque value, including a missing entry, counts as no stack; only when asked is
        // the fresh empty list stored for later calls.
        if (attributeValue instanceof Deque) {
            stack = (Deque<ContentTransformationContext>) attributeValue;
        } else {
            stack = new LinkedList<>();
            if (setIfNotExists) {
                RequestCacheThreadLocal.getRequestCache().put(attributeName, stack);
            }
        }
        return stack;
    }


    public ContentTransformationHandler getHandler() {
        return handler;
    }


    public boolean isPageLayoutWrappingDone() {
        return pageLayoutWrappingDone;
    }


    public void setPageLayoutWrappingDone() {
        this.pageLayoutWrappingDone = true;
    }


    public boolean isPageLayoutProcessingEnabled() {
        return pageLayoutProcessingEnabled;
    }


    private ContentTransformationContext(
            ContentTransformationHandler handler,
            boolean pageLayoutProcessingEnabled) {
        this.handler = handler;
        this.pageLayoutProcessingEnabled = pageLayoutProcessingEnabled;
        // With page-layout processing disabled, wrapping counts as done from the start, so code
        // checking isPageLayoutWrappingDone skips it; otherwise it stays false until
        // setPageLayoutWrappingDone is called.
        this.pageLayoutWrappingDone = !pageLayoutProcessingEnabled;
    }


    /**
     * Checks if inside a runtime transformation, so that different things can be done.
     *
     * @return true if currently in a runtime transformation
     */
    public static boolean isRuntimeTransformation() {
        return !getStack(false).isEmpty();
    }

}
