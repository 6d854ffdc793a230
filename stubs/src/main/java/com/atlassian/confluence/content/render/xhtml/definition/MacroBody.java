// Stand-in for Confluence's MacroBody (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml.definition;

import com.atlassian.confluence.content.render.xhtml.Streamable;

public interface MacroBody {

    Streamable getBodyStream();
}
