/*
 * Link macro for links with a plain-text body. LinkTransformer uses its MACRO_NAME when the link
 * contained a plain-text link body.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.links;

import com.atlassian.confluence.macro.Macro;

public class PlainTextBodyLinkMacro extends AbstractLinkMacro {

    public static final String MACRO_NAME = "sp-plaintextbody-link";

    public PlainTextBodyLinkMacro() {
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.PLAIN_TEXT;
    }

}
