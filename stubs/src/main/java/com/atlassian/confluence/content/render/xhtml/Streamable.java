// Stand-in for Confluence's Streamable (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.Writer;

public interface Streamable {

    void writeTo(Writer writer) throws IOException;
}
