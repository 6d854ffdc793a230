/*
 * Converts storage-format layout elements straight into layout macros while events stream from
 * reader to writer. Layout, section and cell elements are recognized by their qualified name
 * alone, so no stack is needed. Each matching start event goes to the inherited start method and
 * any other matching event goes to the end method. All other events are copied unchanged.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StorageFormatUtil;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class PageLayoutV2Transformer extends AbstractPageLayoutTransformer {

    public PageLayoutV2Transformer (PageLayoutTransformationMode pageLayoutTransformationMode, StorageFormatUtil.StorageVersion storageVersion) {
        super(pageLayoutTransformationMode, storageVersion);
    }


    @Override
    protected boolean matchesLayoutElement(XMLEvent event) {
        return StorageFormatUtil.matchesQName(event, StorageFormatUtil.QNAME_AC_LAYOUT);
    }

    private boolean matchesLayoutSectionElement(XMLEvent event) {
        return StorageFormatUtil.matchesQName(event, StorageFormatUtil.QNAME_AC_LAYOUT_SECTION);
    }

    private boolean matchesLayoutCellElement(XMLEvent event) {
        return StorageFormatUtil.matchesQName(event, StorageFormatUtil.QNAME_AC_LAYOUT_CELL);
    }


    @Override
    public void replaceLayout(XMLEventReader reader, XMLEventWriter writer)
            throws XMLStreamException {

        while (reader.hasNext()) {

            XMLEvent event = reader.nextEvent();

            if (matchesLayoutElement(event)) {

                if (event.isStartElement()) {
                    startLayoutElement(writer);
                } else {
                    endLayoutElement(writer);
                }

            } else if (matchesLayoutSectionElement(event)) {

                if (event.isStartElement()) {
                    // The element's own attributes become the section's macro parameters through
                    // the inherited startLayoutSectionElement, which this class does not override.
                    startLayoutSectionElement(writer, event.asStartElement().getAttributes());
                } else {
                    endLayoutSectionElement(writer);
                }
            } else if (matchesLayoutCellElement(event)) {

                if (event.isStartElement()) {

                    startLayoutCellElement(writer);
                } else {
                    endLayoutCellElement(writer);
                }
            } else {
                // Everything else, including the content inside cells, is written unchanged.
                writer.add(event);
            }
        }
    }
}
