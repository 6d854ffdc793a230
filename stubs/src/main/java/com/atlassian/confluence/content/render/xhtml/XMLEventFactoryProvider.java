// Stand-in for Confluence's XMLEventFactoryProvider (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

import javax.xml.stream.XMLEventFactory;

public class XMLEventFactoryProvider {

    private final XMLEventFactory xmlEventFactory = XMLEventFactory.newInstance();

    public XMLEventFactory getXmlEventFactory() {
        return xmlEventFactory;
    }
}
