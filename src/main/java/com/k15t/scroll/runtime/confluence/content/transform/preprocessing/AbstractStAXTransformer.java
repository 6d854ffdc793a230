/*
 * Provides base scaffolding for transformers that stream storage-format XML through StAX. A
 * subclass creates one of the inner runners with its Reader, or its Reader and Writer, and calls
 * run(). The runner builds the event reader from the injected factory and passes it to the
 * subclass hook. It then closes every stream, whether or not the hook fails. The read-write runner
 * also opens an event writer, so a subclass only writes the event loop.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing;

import com.atlassian.confluence.content.render.xhtml.StaxUtils;
import com.atlassian.confluence.content.render.xhtml.XMLEventFactoryProvider;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactoryProvider;

import java.io.Reader;
import java.io.Writer;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractStAXTransformer implements RuntimeTransformer {

    /**
     * Protected, unlike the other two injected fields, so subclasses can create events themselves;
     * all three stay null until the instance is autowired, as RuntimeTransformerFactory does after
     * constructing it.
     */
    @Autowired
    protected XMLEventFactoryProvider xmlEventFactoryProvider;
    @Autowired
    private XmlOutputFactoryProvider xmlOutputFactoryProvider;
    @Autowired
    private XmlEventReaderFactory xmlEventReaderFactory;

    protected abstract class ReadStAXRunner {

        private final Reader reader;

        public ReadStAXRunner(Reader reader) {
            this.reader = reader;
        }

        /**
         * XMLStreamException is rethrown unchecked. The finally block closes both the event reader
         * and the source Reader, so the input is consumed and closed after the first run.
         */
        public void run() {
            XMLEventReader xmlEventReader = null;
            try {
                xmlEventReader = xmlEventReaderFactory.createStorageXmlEventReader(reader);
                run(xmlEventReader);
            } catch (XMLStreamException e) {
                throw new RuntimeException(e);
            } finally {
                StaxUtils.closeQuietly(xmlEventReader);
                IOUtils.closeQuietly(reader);
            }
        }

        abstract protected void run(XMLEventReader xmlEventReader) throws XMLStreamException;
    }

    protected abstract class ReadWriteStAXRunner extends ReadStAXRunner {

        private final Writer writer;

        public ReadWriteStAXRunner(Reader reader, Writer writer) {
            super(reader);
            this.writer = writer;
        }

        /**
         * Final so subclasses cannot skip writer setup. Flushing before the close in finally
         * pushes buffered events to the Writer. The Writer is closed even on failure, and
         * exceptions reach the outer run(), which wraps them.
         */
        @Override
        final protected void run(XMLEventReader xmlEventReader) throws XMLStreamException {
            XMLEventWriter xmlEventWriter = null;
            try {
                xmlEventWriter = xmlOutputFactoryProvider.getXmlFragmentOutputFactory().createXMLEventWriter(this.writer);
                this.run(xmlEventReader, xmlEventWriter);
                xmlEventWriter.flush();
            } finally {
                StaxUtils.closeQuietly(xmlEventWriter);
                IOUtils.closeQuietly(writer);
            }
        }

        abstract protected void run(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException;
    }
}
