// Stand-in for Confluence's XmlEventReaderFactory: reads a storage format fragment, its ac: and ri: prefixes undeclared (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.IOUtils;

public class XmlEventReaderFactory {

    public static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
    private static final QName ROOT = new QName(XHTML_NAMESPACE, "storage-root");

    private final XMLInputFactory inputFactory = XMLInputFactory.newInstance();

    public XmlEventReaderFactory() {
        inputFactory.setProperty(XMLInputFactory.IS_COALESCING, true);
    }

    /**
     * @return the fragment wrapped in a root element that declares the storage format's namespaces
     */
    public static String wrap(String fragment) {
        // Only &nbsp; is declared here, so any other named HTML entity, such as &rsquo;, fails to
        // parse in this stub, unlike Confluence's reader, which resolves the XHTML entities.
        return "<!DOCTYPE storage-root [<!ENTITY nbsp \"&#160;\">]><storage-root xmlns=\"" + XHTML_NAMESPACE + "\""
                + " xmlns:ac=\"http://atlassian.com/content\" xmlns:ri=\"http://atlassian.com/resource/identifier\">"
                + fragment + "</storage-root>";
    }

    public XMLEventReader createStorageXmlEventReader(Reader reader) throws XMLStreamException {
        try {
            XMLEventReader eventReader = inputFactory.createXMLEventReader(new StringReader(wrap(IOUtils.toString(reader))));
            return inputFactory.createFilteredReader(eventReader, event -> !isWrapping(event));
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }

    private static boolean isWrapping(XMLEvent event) {
        return event.isStartDocument() || event.isEndDocument() || event.getEventType() == XMLEvent.DTD
                || event.isStartElement() && event.asStartElement().getName().equals(ROOT)
                || event.isEndElement() && event.asEndElement().getName().equals(ROOT);
    }
}
