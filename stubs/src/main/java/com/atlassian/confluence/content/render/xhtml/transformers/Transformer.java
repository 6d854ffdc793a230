// Stand-in for Confluence's storage Transformer (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml.transformers;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import java.io.Reader;

public interface Transformer {

    String transform(Reader input, ConversionContext conversionContext) throws XhtmlException;
}
