/*
 * Turns a page's storage-format text into preprocessed text by running a list of string-to-string
 * transformers in turn. When no ContentTransformationContext is active, transform() returns the
 * input exactly as read. Otherwise it builds the list from that context and feeds each
 * transformer's output into the next. The context also holds a flag, so layout wrapping is added
 * at most once across calls that share it.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;
import com.google.common.collect.Lists;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContext;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts.PageLayoutTransformationMode;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Preprocessor implements Transformer {

    @Autowired
    private RuntimeTransformerFactory transformerFactory;

    @Override
    public String transform(Reader input, final ConversionContext conversionContext) throws XhtmlException {
        try {
            // A null result means no transformation is in progress, so no transformers are built.
            ContentTransformationContext transformationContext = ContentTransformationContext.get();

            if (transformationContext != null) {
                return process(input, assembleTransformers(conversionContext, transformationContext));
            } else {
                return readString(input);
            }
        } catch (IOException e) {
            throw new XhtmlException(e);
        }
    }

    /**
     * Builds the chain in the order layout WRAP (optional), layout REPLACE, links, images, macros.
     * For example, with layout processing on and wrapping not yet done, there are five
     * transformers and the flag gets set; a later call with the same context gets four. With
     * layout processing off, there are three.
     */
    private List<RuntimeTransformer> assembleTransformers(ConversionContext conversionContext, ContentTransformationContext transformationContext) {
        List<RuntimeTransformer> transformers = Lists.newArrayList();

        if (transformationContext.isPageLayoutProcessingEnabled()) {
            if (!transformationContext.isPageLayoutWrappingDone()) {
                transformers.add(transformerFactory.createPageLayoutTransformer(PageLayoutTransformationMode.WRAP));
                // The flag is set while the chain is assembled, before anything runs, so wrapping
                // is not added again even if this chain later fails.
                transformationContext.setPageLayoutWrappingDone();
            }

            transformers.add(transformerFactory.createPageLayoutTransformer(PageLayoutTransformationMode.REPLACE));
        }

        transformers.add(transformerFactory.createLinkTransformer());
        transformers.add(transformerFactory.createImageTransformer());
        transformers.add(transformerFactory.createMacroTransformer(transformationContext.getHandler(), conversionContext));

        return transformers;
    }

    /**
     * The whole input is held in memory as one String. An empty list returns the content
     * unchanged.
     */
    protected String process(Reader storageFormat, List<RuntimeTransformer> transformers) throws IOException {
        String content = readString(storageFormat);

        for (RuntimeTransformer transformer : transformers) {
            content = transformer.transform(content);
        }

        return content;
    }

    /**
     * Reads to the end of the stream; closing in finally releases the Reader even when reading
     * throws.
     */
    private String readString(Reader input) throws IOException {
        try {
            return IOUtils.toString(input);
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
