// Stand-in for Confluence's RichTextMacroBody (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml.definition;

import com.atlassian.confluence.content.render.xhtml.Streamable;

public class RichTextMacroBody implements MacroBody {

    private final Streamable storage;
    private final Streamable transform;

    private RichTextMacroBody(Streamable storage, Streamable transform) {
        this.storage = storage;
        this.transform = transform;
    }

    public static RichTextMacroBody withStorage(Streamable storage) {
        return new RichTextMacroBody(storage, null);
    }

    public static RichTextMacroBody withStorageAndTransform(Streamable storage, Streamable transform) {
        return new RichTextMacroBody(storage, transform);
    }

    /**
     * @return the transformed body where there is one, else the storage body.
     */
    @Override
    public Streamable getBodyStream() {
        return transform != null ? transform : storage;
    }
}
