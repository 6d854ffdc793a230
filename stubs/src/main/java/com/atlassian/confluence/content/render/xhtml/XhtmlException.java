// Stand-in for Confluence's XhtmlException (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {

    public XhtmlException(Throwable cause) {
        super(cause);
    }
}
