/*
 * Rewrites storage-format XHTML in one streaming StAX pass, turning each image element into a
 * macro element named ImageMacro.MACRO_NAME whose parameter children carry what ImageMacro reads.
 * Every event goes through transformElement, which uses the insideImage flag to separate events
 * inside an image from those outside and copies the outside ones unchanged. The image's own
 * attributes become parameters one for one. Each resource identifier child (attachment, URL, page
 * or blog post) is replaced by parameters named with ImageMacro's PARAM_ constants, and the
 * identifier's own tags are not written.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.images;

import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.AbstractStAXTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StAXHelper;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StorageFormatUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;

public class ImageTransformer extends AbstractStAXTransformer {

    /**
     * Per-document state shared by all the helper methods; transformImages resets both fields
     * before each pass.
     */
    private StAXHelper helper;
    private QName macroQName;
    private boolean insideImage;

    public ImageTransformer(StorageFormatUtil.StorageVersion storageVersion) {
        // The macro element's qualified name depends on the storage format version, so the start
        // and end tags stay consistent for that version.
        this.macroQName = StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion);
    }

    @Override
    public String transform(String content) {
        StringReader reader = new StringReader(content);
        StringWriter writer = new StringWriter();
        new ReadWriteStAXRunner(reader, writer) {
            @Override
            protected void run(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException {
                transformImages(xmlEventReader, xmlEventWriter);
            }
        }.run();
        // The writer holds the full rewritten document only after the runner has consumed every
        // event.
        return writer.toString();
    }

    private boolean transformImages(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException {
        // A fresh helper is bound to this call's writer, so every add and pipe call in the pass
        // writes to the same output.
        helper = new StAXHelper(xmlEventFactoryProvider.getXmlEventFactory(), xmlEventWriter);
        insideImage = false;

        while (xmlEventReader.hasNext()) {
            helper.setCurrentEvent(xmlEventReader.nextEvent());
            transformElement();
        }
        return true;
    }

    private void transformElement() throws XMLStreamException {
        // The end of an image is tested first; it closes the macro element and clears the flag, so
        // later events go back to being passed through.
        if (isEndOfImage()) {
            insideImage = false;
            addMacroEnd();
        } else if (isStartOfImage()) {
            insideImage = true;
            addImageMacroStart();
            // Example: an image with width=200 and align=center yields parameters named width and
            // align, which ImageMacro later uses for classes, attributes and the wrapper span.
            for (Map.Entry<String, String> attribute : helper.getAllAttributes().entrySet()) {
                helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER, 
                        helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, attribute.getKey()));

                // Add content
                helper.addCharacters(attribute.getValue());
                helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
            }
        } else if (!insideImage) {
            helper.pipe();
        // Image attachment identifier
        } else if (isStartOfAttachmentIdentifier()) {
            addFilenameParameter(getFilenameAttribute());
        // Image URL identifier
        } else if (isStartOfURLIdentifier()) {
            addUrlParameter(getUrlValueAttribute());
        } else if (isStartOfPageIdentifier()) {
            addContentTitleParameter(getContentTitleAttribute());
            String spaceKey = getSpaceKeyAttribute();
            if (spaceKey != null) {
                addSpaceKeyParameter(spaceKey);
            }
        } else if (isStartOfBlogPostIdentifier()) {
            addContentTitleParameter(getContentTitleAttribute());
            // The posting day is copied as written; ImageMacro parses it and accepts slashes or
            // dashes.
            addPostingDayParameter(getPostingDayAttribute());
            String spaceKey = getSpaceKeyAttribute();
            if (spaceKey != null) {
                addSpaceKeyParameter(spaceKey);
            }
        // Other inner tags of the image are passed through; end tags of handled identifiers are dropped
        } else if (!isEndOfAttachmentIdentifier()
                && !isEndOfURLIdentifier()
                && !isEndOfPageIdentifier()
                && !isEndOfBlogPostIdentifier()) {
            // Ends of handled identifiers must not reach this branch, because their start tags
            // were replaced by parameter elements and piping the end tag would leave the XML
            // unbalanced.
            helper.pipe();
        }
    }

    private boolean isStartOfBlogPostIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_BLOG_POST);
    }

    private boolean isEndOfBlogPostIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_BLOG_POST);
    }

    private boolean isStartOfImage() {
        return helper.isStartOf(StorageFormatUtil.QNAME_AC_IMAGE);
    }

    private boolean isEndOfImage() {
        return helper.isEndOf(StorageFormatUtil.QNAME_AC_IMAGE);
    }

    private boolean isStartOfAttachmentIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_ATTACHMENT);
    }

    private boolean isEndOfAttachmentIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_ATTACHMENT);
    }

    private boolean isStartOfURLIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_URL);
    }

    private boolean isEndOfURLIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_URL);
    }

    private void addImageMacroStart() throws XMLStreamException {
        // The name attribute set to ImageMacro.MACRO_NAME is what routes the macro to ImageMacro
        // at render time.
        helper.addStart(macroQName, helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, ImageMacro.MACRO_NAME));
    }

    private void addMacroEnd() throws XMLStreamException {
        // Uses the same macroQName as the start tag, so the pair stays balanced.
        helper.addEnd(macroQName);
    }

    private String getFilenameAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_ATTACHMENT_FILE_NAME);
    }

    private String getContentTitleAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_CONTENT_TITLE);
    }

    private String getSpaceKeyAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_SPACE_KEY);
    }

    private String getPostingDayAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_POSTING_DAY);
    }

    private void addFilenameParameter(String filename) throws XMLStreamException {
        // Each add*Parameter method writes one parameter element named by an ImageMacro constant,
        // with the value as its text. ImageMacro then finds the value under that same key.
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER, 
                helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, ImageMacro.PARAM_ATTACHMENT_FILE_NAME));

        // Add content
        helper.addCharacters(filename);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addUrlParameter(String urlValueAttribute) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER, 
                helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, ImageMacro.PARAM_URL_VALUE));

        // Add content
        helper.addCharacters(urlValueAttribute);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addContentTitleParameter(String contentTitle) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER, 
                helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, ImageMacro.PARAM_PAGE_CONTENT_TITLE));

        // Add content
        helper.addCharacters(contentTitle);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addSpaceKeyParameter(String spaceKey) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER, 
                helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, ImageMacro.PARAM_SPACE_KEY));

        // Add content
        helper.addCharacters(spaceKey);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addPostingDayParameter(String postingDay) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER, 
                helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, ImageMacro.PARAM_POSTING_DAY));

        // Add content
        helper.addCharacters(postingDay);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    public String getUrlValueAttribute() {
        // Reads the value attribute of the URL identifier currently under the helper.
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_URL_VALUE);
    }

    private boolean isStartOfPageIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_PAGE);
    }

    private boolean isEndOfPageIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_PAGE);
    }
}
