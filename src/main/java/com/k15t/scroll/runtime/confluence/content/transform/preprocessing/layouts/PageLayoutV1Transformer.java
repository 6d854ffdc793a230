/*
 * Converts page layouts written as XHTML div elements with class names into layout macros while
 * XML events stream from reader to writer. replaceLayout sorts each div by its class and passes it
 * to the inherited start and end methods for layout, section and cell. Every other event is copied
 * unchanged. A stack of open start elements lets each end element be handled the same way as its
 * start, since end events carry no attributes. The layout name read from the outer layout div is
 * kept in a field and later picks the two-column section type, so the layout start must come
 * before its sections.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StorageFormatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang.StringUtils;

public class PageLayoutV1Transformer extends AbstractPageLayoutTransformer {

    /**
     * Layout name set by resolvePageLayoutName. It is left as it was when the layout div lacks the
     * layout attribute or its "pagelayout-" prefix, and it becomes null when no closing double
     * quote follows. A null name selects the left-sidebar type for two columns.
     */
    private String pageLayoutName;

    public PageLayoutV1Transformer(PageLayoutTransformationMode pageLayoutTransformationMode,
            StorageFormatUtil.StorageVersion storageVersion) {
        super(pageLayoutTransformationMode, storageVersion);
    }

    @Override
    protected boolean matchesLayoutElement(XMLEvent event) {
        return hasClassAttribute(event, "contentLayout");
    }

    private boolean matchesLayoutSectionElement(XMLEvent event) {
        // Header, column-layout and footer divs all become layout sections, and what sets them
        // apart is carried only in the type parameter built by startLayoutSectionElement.
        return hasClassAttribute(event, "header")
                || hasClassAttribute(event, "columnLayout")
                || hasClassAttribute(event, "footer");
    }

    private boolean matchesLayoutCellElement(XMLEvent event) {
        return hasClassAttribute(event, "cell");
    }

    private boolean matchesLayoutInnerCellElement(XMLEvent event) {
        return hasClassAttribute(event, "innerCell");
    }

    private boolean hasClassAttribute(XMLEvent event, String classAttributeName) {
        // True only for a start event of an XHTML div whose class attribute, with no namespace,
        // contains the given text. The test is a case-sensitive substring match, so "columnLayout
        // twoColumns" matches "columnLayout", and end events never match.
        if (event.isStartElement()) {
            StartElement element = event.asStartElement();

            if (element.getName().equals(StorageFormatUtil.QNAME_XHTML_DIV)) {
                Attribute attribute = element.getAttributeByName(new QName("", "class", ""));

                if (attribute != null) {
                    return StringUtils.contains(attribute.getValue(), classAttributeName);
                }
            }
        }

        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void startLayoutSectionElement(XMLEventWriter writer, Iterator<Attribute> attributes)
            throws XMLStreamException {

        XMLEventFactory eventFactory = getXmlEventFactory();
        // Opens the section macro. The rich-text body opened at the end of this method is left
        // open, so the cells written by later events land inside it.
        writer.add(eventFactory.createStartElement(StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion),
                getMacroAttributes(PageLayoutSectionMacro.MACRO_NAME), new ArrayList().iterator()));

        // A section div with no attributes still gets a type parameter, which defaults to single.
        if (!attributes.hasNext()) {
            List<Attribute> parameterAttributes = new ArrayList<Attribute>();
            parameterAttributes.add(eventFactory.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, PageLayoutSectionMacro.MACRO_TYPE_PARAM));
            writer.add(eventFactory.createStartElement(StorageFormatUtil.QNAME_AC_PARAMETER, parameterAttributes.iterator(),
                    new ArrayList().iterator()));
            writer.add(eventFactory.createCharacters("single"));
            writer.add(eventFactory.createEndElement(StorageFormatUtil.QNAME_AC_PARAMETER, new ArrayList().iterator()));
        }
        while (attributes.hasNext()) {
            Attribute attribute = attributes.next();
            List<Attribute> parameterAttributes = new ArrayList<Attribute>();

            String attributeValue = attribute.getValue();

            // Each div attribute becomes one parameter. The class attribute becomes the type
            // parameter, and any other attribute becomes a parameter named by its local name with
            // its value unchanged.
            if ("class".equals(attribute.getName().getLocalPart())) {

                parameterAttributes.add(eventFactory.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, PageLayoutSectionMacro.MACRO_TYPE_PARAM));
                // Example: "columnLayout twoColumns" with layout name "two-simple-right" becomes "
                // twoColumns", then " two_right_sidebar", and after spaces are removed
                // "two_right_sidebar". Header and footer become "single", and three columns become
                // "three_equal".
                if (attributeValue.contains("columnLayout")) {
                    attributeValue = attributeValue.replaceAll("columnLayout", "");
                }
                if (attributeValue.contains("header")) {
                    attributeValue = attributeValue.replaceAll("header", "single");
                } else if (attributeValue.contains("footer")) {
                    attributeValue = attributeValue.replaceAll("footer", "single");
                } else if (attributeValue.contains("twoColumns")) {
                    attributeValue = attributeValue.replaceAll("twoColumns",
                            "two-right".equals(this.pageLayoutName) || "two-simple-right".equals(this.pageLayoutName)
                                    ? "two_right_sidebar" : "two_left_sidebar");
                } else if (attributeValue.contains("threeColumns")) {
                    attributeValue = attributeValue.replaceAll("threeColumns", "three_equal");
                }

                attributeValue = attributeValue.replaceAll(" ", "");

            } else {
                parameterAttributes.add(
                        eventFactory.createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, attribute.getName().getLocalPart()));
            }
            writer.add(eventFactory.createStartElement(StorageFormatUtil.QNAME_AC_PARAMETER, parameterAttributes.iterator(),
                    new ArrayList().iterator()));
            writer.add(eventFactory.createCharacters(attributeValue));
            writer.add(eventFactory.createEndElement(StorageFormatUtil.QNAME_AC_PARAMETER, new ArrayList().iterator()));

        }

        writer.add(eventFactory.createStartElement(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY, new ArrayList().iterator(),
                new ArrayList().iterator()));
    }


    @Override
    public void replaceLayout(XMLEventReader reader, XMLEventWriter writer) throws XMLStreamException {

        // Holds every start event still open, whether copied, converted or dropped. This lets an
        // end event be sorted by its own start element and lets an inner cell check its parent.
        Stack<XMLEvent> elementStack = new Stack<>();

        while (reader.hasNext()) {

            XMLEvent event = reader.nextEvent();


            if (event.isStartElement()) {
                XMLEvent previousEvent = elementStack.isEmpty() ? null : elementStack.peek();

                if (matchesLayoutElement(event)) {
                    startLayoutElement(writer);
                    // Records the layout name before any section of this layout opens, because
                    // startLayoutSectionElement reads it.
                    resolvePageLayoutName(event);

                } else if (matchesLayoutSectionElement(event)) {
                    startLayoutSectionElement(writer, event.asStartElement().getAttributes());

                } else if (matchesLayoutCellElement(event)) {
                    startLayoutCellElement(writer);

                } else if (matchesLayoutInnerCellElement(event)) {
                    // An inner cell directly inside a section is written as a cell. Otherwise its
                    // div is dropped and only its content passes through, and its end is dropped
                    // the same way below.
                    if (previousEvent != null) {
                        if (matchesLayoutSectionElement(previousEvent)) {
                            startLayoutCellElement(writer);
                        }
                    }
                } else {
                    writer.add(event);
                }
                elementStack.push(event);
            } else if (event.isEndElement()) {
                XMLEvent correspondingStartElement = elementStack.pop();
                // After the pop, the top of the stack is the parent, the same element that was on
                // top when this element started, so the start and end decisions agree.
                XMLEvent previousEvent = elementStack.isEmpty() ? null : elementStack.peek();

                if (matchesLayoutElement(correspondingStartElement)) {
                    endLayoutElement(writer);
                } else if (matchesLayoutSectionElement(correspondingStartElement)) {
                    endLayoutSectionElement(writer);

                } else if (matchesLayoutCellElement(correspondingStartElement)) {
                    endLayoutCellElement(writer);

                } else if (matchesLayoutInnerCellElement(correspondingStartElement)) {
                    if (previousEvent != null) {
                        if (matchesLayoutSectionElement(previousEvent)) {
                            endLayoutCellElement(writer);
                        }
                    }
                } else {
                    // Only ends of copied elements are copied, because ends of converted divs are
                    // replaced by macro ends above.
                    writer.add(event);
                }
            } else {
                writer.add(event);
            }
        }
    }

    private void resolvePageLayoutName(XMLEvent event) {
        Attribute attribute = event.asStartElement()
                .getAttributeByName(StorageFormatUtil.QNAME_DATA_ATLASSIAN_LAYOUT_ATTRIBUTE_NAME);

        if (attribute != null) {
            if (StringUtils.contains(attribute.getValue(), "pagelayout-")) {
                // A value of "pagelayout-two-right" followed by a double quote yields "two-right".
                // If no quote follows, substringBetween returns null and the field is cleared.
                this.pageLayoutName = StringUtils.substringBetween(attribute.getValue(), "pagelayout-", "\"");
            }
        }
    }
}
