/*
 * Rewrites storage-format XML so that each link element becomes a link macro element, streaming
 * the events through a StAX reader and writer pair. transform runs transformLinks, which passes
 * every event to transformElement. That method routes each event by element type through the
 * shared helper, which holds the current event and writes the output. A link start opens a
 * deferred sequence that collects the anchor, the resource identifier attributes turned into named
 * parameters, and the renamed body. The link end closes that sequence with a macro start whose
 * name follows the body type kept on bodyTypeStack. Anything inside macro parameters or images is
 * copied unchanged.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.links;

import com.atlassian.confluence.macro.Macro;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.AbstractStAXTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StAXHelper;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StorageFormatUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Deque;
import java.util.LinkedList;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class LinkTransformer extends AbstractStAXTransformer {

    /**
     * Wraps the writer of the current run and holds the event being handled. Every predicate,
     * getter and add method reads or writes through it, so transformLinks must set it before any
     * of them is called.
     */
    private StAXHelper helper;

    /**
     * Element name of the macro for the configured storage version. It is used for both the
     * generated start and the generated end, so the two always match.
     */
    private QName macroQName;

    /**
     * Body type of each open link, with the innermost on top. It is pushed as NONE at link start,
     * replaced when a link body appears, and popped at link end to pick the macro name. Because it
     * is a stack, a link inside another link's body keeps its own type.
     */
    private Deque<Macro.BodyType> bodyTypeStack;

    /**
     * Set between the start and end of a parameter or default parameter so that everything inside
     * is copied as is. It is a flag rather than a depth counter, so the first closing parameter
     * clears it.
     */
    private boolean insideParameter;

    /**
     * Works like insideParameter, but for image elements, so link elements inside an image are
     * copied unconverted.
     */
    private boolean insideImage;

    public LinkTransformer(StorageFormatUtil.StorageVersion storageVersion) {
        // Resolved once per instance, because the macro element name depends on the storage
        // version.
        macroQName = StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion);
    }

    /**
     * Reads the whole string and collects the output in a StringWriter. The anonymous runner
     * builds the event reader and writer over these and hands them to transformLinks, so once run
     * returns, the writer's text is the result.
     */
    @Override
    public String transform(String content) {
        StringReader stringReader = new StringReader(content);
        StringWriter stringWriter = new StringWriter();

        new ReadWriteStAXRunner(stringReader, stringWriter) {

            @Override
            protected void run(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException {
                transformLinks(xmlEventReader, xmlEventWriter);
            }
        }.run();

        return stringWriter.toString();
    }

    /**
     * Recreates the helper and resets all state before each pass, so the same instance can
     * transform another string. Events are then handled one by one until the reader is exhausted,
     * and the method always returns true.
     */
    private boolean transformLinks(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException {
        helper = new StAXHelper(xmlEventFactoryProvider.getXmlEventFactory(), xmlEventWriter);

        bodyTypeStack = new LinkedList<Macro.BodyType>();
        insideParameter = false;
        insideImage = false;

        while (xmlEventReader.hasNext()) {

            helper.setCurrentEvent(xmlEventReader.nextEvent());

            transformElement();
        }

        return true;
    }

    /**
     * Branch order matters here. The image and parameter end checks come before the inside checks,
     * so a closing tag both clears its flag and is still copied. The inside check comes before
     * every link branch, so nothing within a parameter or image is converted.
     */
    private void transformElement() throws XMLStreamException {
        if (isEndOfImage()) {
            insideImage = false;
            helper.pipe();
        } else if (isEndOfParameter() || isEndOfDefaultParameter()) {
            insideParameter = false;
            helper.pipe();
        } else if (insideParameter || insideImage) {
            helper.pipe();
        } else if (isStartOfImage()) {
            insideImage = true;
            helper.pipe();
        } else if (isStartOfParameter() || isStartOfDefaultParameter()) {
            insideParameter = true;
            helper.pipe();
        } else if (isStartOfLink()) {
            // Every link starts with body type NONE and keeps it unless a link body element
            // appears before the link end.
            bodyTypeStack.push(Macro.BodyType.NONE);

            // we cannot pipe in this case, because the attributes that we have to add to the macro come after
            // the tag itself
            helper.startDeferredEventSequence();

            // The anchor becomes the first parameter in the deferred sequence, ahead of any
            // identifier parameters.
            String anchorAttribute = getAnchorAttribute();
            if (anchorAttribute != null) {
                addAnchorParameter(anchorAttribute);
            }
        } else if (isEndOfLink()) {
            // end of link where start was replaced by a macro
            helper.endDeferredEventSequence(createLinkMacroStart(bodyTypeStack.pop()));
            // Closes the macro whose start was passed above. For example, a link with a page
            // identifier and a plain-text body pops PLAIN_TEXT, so its parameters and body sit
            // inside a macro named sp-plaintextbody-link.
            addMacroEnd();
        } else if (isStartOfPageIdentifier()) {
            // The identifier element itself is not written. Its attributes become macro parameters
            // instead, and its end event is dropped by the skip branch below. The title is always
            // added, while the space key is added only when present.
            addContentTitleParameter(getContentTitleAttribute());

            String spaceKeyAttribute = getSpaceKeyAttribute();
            if (spaceKeyAttribute != null) {
                addSpaceKeyParameter(spaceKeyAttribute);
            }
        } else if (isStartOfSpaceIdentifier()) {
            String spaceKeyAttribute = getSpaceKeyAttribute();
            if (spaceKeyAttribute != null) {
                addSpaceKeyParameter(spaceKeyAttribute);
            }
        } else if (isStartOfUserIdentifier()) {
            String userKeyAttribute = getUserKeyAttribute();
            if (userKeyAttribute != null) {
                addUserKeyParameter(userKeyAttribute);
            }

            String usernameAttribute = getUsernameAttribute();
            if (usernameAttribute != null) {
                addUsernameParameter(usernameAttribute);
            }
        } else if (isStartOfBlogPostIdentifier()) {
            // A blog post identifier always yields title and posting day parameters, and a space
            // key parameter only when that attribute exists.
            addContentTitleParameter(getContentTitleAttribute());
            addPostingDayParameter(getPostingDayAttribute());

            String spaceKeyAttribute = getSpaceKeyAttribute();
            if (spaceKeyAttribute != null) {
                addSpaceKeyParameter(spaceKeyAttribute);
            }
        } else if (isStartOfAttachmentIdentifier()) {
            // An attachment identifier always yields exactly one filename parameter.
            addFilenameParameter(getFilenameAttribute());
        } else if (isStartOfPlainTextLinkBody()) {
            // Replaces the NONE pushed at link start, so the top of the stack records that the
            // current link has a plain-text body.
            bodyTypeStack.pop();
            bodyTypeStack.push(Macro.BodyType.PLAIN_TEXT);

            // The plain-text link body element is renamed to the plain-text body element, and its
            // content is copied by the events that follow.
            addPlainTextBodyStart();
        } else if (isEndOfPlainTextLinkBody()) {
            addPlainTextBodyEnd();
        } else if (isStartOfLinkBody()) {
            // Same replacement as for plain text, recording a rich-text body for the current link.
            bodyTypeStack.pop();
            bodyTypeStack.push(Macro.BodyType.RICH_TEXT);

            addRichTextBodyStart();
        } else if (isEndOfLinkBody()) {
            addRichTextBodyEnd();
        } else if (isEndOfPageIdentifier()
                || isEndOfSpaceIdentifier()
                || isEndOfUserIdentifier()
                || isEndOfBlogPostIdentifier()
                || isEndOfAttachmentIdentifier()) {
            // skip
        } else {
            // Everything else, including text and elements outside links, is copied unchanged.
            helper.pipe();
        }
    }

    private boolean isEndOfLink() {
        return helper.isEndOf(StorageFormatUtil.QNAME_AC_LINK);
    }

    private boolean isStartOfLink() {
        return helper.isStartOf(StorageFormatUtil.QNAME_AC_LINK);
    }

    private boolean isStartOfParameter() {
        return helper.isStartOf(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private boolean isStartOfDefaultParameter() {
        return helper.isStartOf(StorageFormatUtil.QNAME_AC_DEFAULT_PARAMETER);
    }

    private boolean isStartOfImage() {
        return helper.isStartOf(StorageFormatUtil.QNAME_AC_IMAGE);
    }

    private boolean isEndOfImage() {
        return helper.isEndOf(StorageFormatUtil.QNAME_AC_IMAGE);
    }

    private boolean isEndOfParameter() {
        return helper.isEndOf(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private boolean isEndOfDefaultParameter() {
        return helper.isEndOf(StorageFormatUtil.QNAME_AC_DEFAULT_PARAMETER);
    }

    private boolean isEndOfLinkBody() {
        return helper.isEndOf(StorageFormatUtil.QNAME_AC_LINK_BODY);
    }

    private boolean isStartOfLinkBody() {
        return helper.isStartOf(StorageFormatUtil.QNAME_AC_LINK_BODY);
    }

    private boolean isEndOfPlainTextLinkBody() {
        return helper.isEndOf(StorageFormatUtil.QNAME_AC_PLAIN_TEXT_LINK_BODY);
    }

    private boolean isStartOfPlainTextLinkBody() {
        return helper.isStartOf(StorageFormatUtil.QNAME_AC_PLAIN_TEXT_LINK_BODY);
    }

    private boolean isStartOfAttachmentIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_ATTACHMENT);
    }

    private boolean isEndOfAttachmentIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_ATTACHMENT);
    }

    private boolean isStartOfPageIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_PAGE);
    }

    private boolean isEndOfPageIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_PAGE);
    }

    private boolean isStartOfBlogPostIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_BLOG_POST);
    }

    private boolean isEndOfBlogPostIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_BLOG_POST);
    }

    private boolean isStartOfSpaceIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_SPACE);
    }

    private boolean isEndOfSpaceIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_SPACE);
    }

    private boolean isStartOfUserIdentifier() {
        return helper.isStartOf(StorageFormatUtil.QNAME_RI_USER);
    }

    private boolean isEndOfUserIdentifier() {
        return helper.isEndOf(StorageFormatUtil.QNAME_RI_USER);
    }

    private String getFilenameAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_ATTACHMENT_FILE_NAME);
    }

    private String getContentTitleAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_CONTENT_TITLE);
    }

    private String getPostingDayAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_POSTING_DAY);
    }

    /**
     * Returns the attribute of the current event. The callers above treat null as meaning the
     * attribute is absent.
     */
    public String getSpaceKeyAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_SPACE_KEY);
    }

    public String getUserKeyAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_USER_KEY);
    }

    public String getUsernameAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_RI_USERNAME);
    }

    private String getAnchorAttribute() {
        return helper.getAttribute(StorageFormatUtil.QNAME_AC_ANCHOR);
    }

    private void addRichTextBodyEnd() throws XMLStreamException {
        helper.addEnd(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY);
    }

    private void addRichTextBodyStart() throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY);
    }

    private void addPlainTextBodyEnd() throws XMLStreamException {
        helper.addEnd(StorageFormatUtil.QNAME_AC_PLAIN_TEXT_BODY);
    }

    private void addPlainTextBodyStart() throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PLAIN_TEXT_BODY);
    }

    /**
     * Builds the macro start but does not write it. Its name attribute comes from
     * getLinkMacroName, and the caller passes it to endDeferredEventSequence.
     */
    private StartElement createLinkMacroStart(Macro.BodyType bodyType) {
        return helper.createStart(this.macroQName,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, getLinkMacroName(bodyType))));
    }

    private void addMacroEnd() throws XMLStreamException {
        helper.addEnd(this.macroQName);
    }

    /**
     * Each add…Parameter method writes one complete parameter element: a start whose name
     * attribute is the link macro's parameter key, then the value as text, then the end.
     */
    private void addFilenameParameter(String filename) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, AbstractLinkMacro.PARAM_ATTACHMENT_FILE_NAME)));
        helper.addCharacters(filename);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addContentTitleParameter(String contentTitle) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, AbstractLinkMacro.PARAM_PAGE_CONTENT_TITLE)));
        helper.addCharacters(contentTitle);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addPostingDayParameter(String postingDay) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, AbstractLinkMacro.PARAM_POSTING_DAY)));
        helper.addCharacters(postingDay);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addSpaceKeyParameter(String spaceKeyAttribute) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, AbstractLinkMacro.PARAM_SPACE_KEY)));
        helper.addCharacters(spaceKeyAttribute);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addUserKeyParameter(String userKeyAttribute) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, AbstractLinkMacro.PARAM_USER_KEY)));
        helper.addCharacters(userKeyAttribute);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addUsernameParameter(String usernameAttribute) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, AbstractLinkMacro.PARAM_USERNAME)));
        helper.addCharacters(usernameAttribute);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    private void addAnchorParameter(String anchor) throws XMLStreamException {
        helper.addStart(StorageFormatUtil.QNAME_AC_PARAMETER,
                (helper.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, AbstractLinkMacro.PARAM_ANCHOR)));
        helper.addCharacters(anchor);
        helper.addEnd(StorageFormatUtil.QNAME_AC_PARAMETER);
    }

    /**
     * Maps NONE to the no-body macro name, PLAIN_TEXT to the plain-text body name, and RICH_TEXT
     * to the rich-text body name.
     */
    private String getLinkMacroName(Macro.BodyType bodyType) {
        switch (bodyType) {
            case NONE:
                return NoBodyLinkMacro.MACRO_NAME;
            case PLAIN_TEXT:
                return PlainTextBodyLinkMacro.MACRO_NAME;
            case RICH_TEXT:
                return RichTextBodyLinkMacro.MACRO_NAME;
        }
        // Any other body type falls back to the no-body name.
        return NoBodyLinkMacro.MACRO_NAME;
    }

}
