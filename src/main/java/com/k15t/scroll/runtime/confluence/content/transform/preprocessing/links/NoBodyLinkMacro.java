/*
 * Link macro for links without a body. Its MACRO_NAME is the name LinkTransformer writes when no
 * link body element was found.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.links;

import com.atlassian.confluence.macro.Macro;

public class NoBodyLinkMacro extends AbstractLinkMacro {

    public static final String MACRO_NAME = "sp-nobody-link";

    public NoBodyLinkMacro() {
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.NONE;
    }

}
