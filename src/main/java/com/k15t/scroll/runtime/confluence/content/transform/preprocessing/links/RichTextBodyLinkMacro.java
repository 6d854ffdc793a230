/*
 * Link macro for links with a rich-text body. LinkTransformer uses its MACRO_NAME when the link
 * contained a rich-text link body element.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.links;

import com.atlassian.confluence.macro.Macro;

public class RichTextBodyLinkMacro extends AbstractLinkMacro {

    public static final String MACRO_NAME = "sp-richtextbody-link";

    public RichTextBodyLinkMacro() {
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.RICH_TEXT;
    }

}
