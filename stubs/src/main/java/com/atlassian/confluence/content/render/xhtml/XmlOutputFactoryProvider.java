// Stand-in for Confluence's XmlOutputFactoryProvider: the JDK's writer puts out prefixed names without declarations, as a storage fragment needs (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

import javax.xml.stream.XMLOutputFactory;

public class XmlOutputFactoryProvider {

    private final XMLOutputFactory xmlFragmentOutputFactory = XMLOutputFactory.newInstance();

    public XMLOutputFactory getXmlFragmentOutputFactory() {
        return xmlFragmentOutputFactory;
    }
}
