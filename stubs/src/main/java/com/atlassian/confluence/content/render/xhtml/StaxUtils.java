// Stand-in for Confluence's StaxUtils (stubs/, no part of the app).
package com.atlassian.confluence.content.render.xhtml;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;

public class StaxUtils {

    public static void closeQuietly(XMLEventReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (XMLStreamException ignored) {
            // quietly
        }
    }

    public static void closeQuietly(XMLEventWriter writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (XMLStreamException ignored) {
            // quietly
        }
    }
}
