// Stand-in for Confluence's Streamables (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

public class Streamables {

    public static String writeToString(Streamable streamable) {
        StringWriter writer = new StringWriter();
        try {
            streamable.writeTo(writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writer.toString();
    }

    public static Streamable empty() {
        return writer -> { };
    }

    public static Streamable from(String content) {
        return writer -> writer.write(content);
    }
}
