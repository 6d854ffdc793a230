/*
 * Wraps or rewrites Confluence storage-format XML so that content sits inside page layout macros.
 * The transform method picks a path by mode: REPLACE hands the event stream to the subclass's
 * replaceLayout, while WRAP first scans for a layout element with the subclass's
 * matchesLayoutElement and wraps only when none is found. Wrapping nests three macros, layout,
 * then section, then cell, each with a rich-text body. The start and end helpers must be called in
 * matching, reverse-ordered pairs, and every macro element name is resolved from storageVersion.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.AbstractStAXTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StorageFormatUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.XMLEvent;

public abstract class AbstractPageLayoutTransformer extends AbstractStAXTransformer {

  /**
   * Fixed at construction; only the switch in transform reads it.
   */
  private final PageLayoutTransformationMode mode;

  /**
   * Used to resolve the macro element name for every start and end element written here, so each
   * pair of tags uses the same name.
   */
  protected final StorageFormatUtil.StorageVersion storageVersion;

  protected AbstractPageLayoutTransformer(PageLayoutTransformationMode mode,
      StorageFormatUtil.StorageVersion storageVersion) {
    this.mode = mode;
    this.storageVersion = storageVersion;
  }

  @Override
  public String transform(String content) {
    // In WRAP mode, content that already holds a layout element comes back unchanged, so a second
    // pass never nests one layout inside another.
    switch (mode) {
      case REPLACE:
        return replaceLayout(content);
      case WRAP:
        return hasLayout(content) ? content : applyLayout(content);
    }
    // Needed because the switch has no default branch; both current constants return before
    // reaching it.
    return content;
  }

  private boolean hasLayout(String content) {
    // A mutable holder lets the anonymous runner pass its result out, because locals captured by
    // an inner class must be effectively final.
    final AtomicBoolean layoutFound = new AtomicBoolean(false);
    StringReader reader = new StringReader(content);
    new ReadStAXRunner(reader) {
      @Override
      protected void run(XMLEventReader xmlEventReader) throws XMLStreamException {
        // Calls the reader-based overload below, not this String overload.
        layoutFound.set(hasLayout(xmlEventReader));
      }
    }.run();
    return layoutFound.get();
  }

  private String replaceLayout(String content) {
    StringReader reader = new StringReader(content);
    // The writer collects the output of the runner below and is read only after run() returns.
    StringWriter writer = new StringWriter();
    new ReadWriteStAXRunner(reader, writer) {
      @Override
      protected void run(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException {
        replaceLayout(xmlEventReader, xmlEventWriter);
      }
    }.run();
    return writer.toString();
  }

  private String applyLayout(String content) {
    StringReader reader = new StringReader(content);
    StringWriter writer = new StringWriter();
    new ReadWriteStAXRunner(reader, writer) {
      @Override
      protected void run(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException {
        applyLayout(xmlEventReader, xmlEventWriter);
      }
    }.run();
    return writer.toString();
  }

  /**
   * Stops reading at the first matching event; an empty stream or one with no match gives false.
   */
  private boolean hasLayout(XMLEventReader xmlEventReader) throws XMLStreamException {
    while (xmlEventReader.hasNext()) {
      XMLEvent event = xmlEventReader.nextEvent();
      if (matchesLayoutElement(event)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the given event matches the storage element that marks the layout tag
   */
  abstract boolean matchesLayoutElement(XMLEvent event);

  protected abstract void replaceLayout(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter)
      throws XMLStreamException;

  /**
   * Copies every remaining event unchanged between the opening and closing helpers. For example, a
   * body of <p>x</p> becomes layout macro, rich-text body, section macro with a type parameter of
   * single, rich-text body, cell macro, rich-text body, then <p>x</p>, followed by the closing
   * tags in reverse order.
   */
  public void applyLayout(XMLEventReader xmlEventReader, XMLEventWriter xmlEventWriter) throws XMLStreamException {
    startLayoutElement(xmlEventWriter);
    startLayoutSectionElement(xmlEventWriter, Collections.<Attribute> emptyList().iterator());
    startLayoutCellElement(xmlEventWriter);

    while (xmlEventReader.hasNext()) {
      XMLEvent event = xmlEventReader.nextEvent();
      xmlEventWriter.add(event);
    }

    endLayoutCellElement(xmlEventWriter);
    endLayoutSectionElement(xmlEventWriter);
    endLayoutElement(xmlEventWriter);
  }

  /**
   * Opens the macro and then its rich-text body; endLayoutElement must close them in the reverse
   * order.
   */
  public void startLayoutElement(XMLEventWriter xmlEventWriter) throws XMLStreamException {
    xmlEventWriter.add(getXmlEventFactory().createStartElement(
        StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion),
        getMacroAttributes(PageLayoutMacro.MACRO_NAME),
        Collections.<Namespace> emptyList().iterator()));
    xmlEventWriter.add(getXmlEventFactory().createStartElement(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY,
        Collections.<Attribute> emptyList().iterator(),
        Collections.<Namespace> emptyList().iterator()));
  }

  public void endLayoutElement(XMLEventWriter xmlEventWriter) throws XMLStreamException {
    xmlEventWriter.add(getXmlEventFactory().createEndElement(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY,
        Collections.<Namespace> emptyList().iterator()));
    xmlEventWriter.add(getXmlEventFactory().createEndElement(
        StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion),
        Collections.<Namespace> emptyList().iterator()));
  }

  /**
   * Each supplied attribute becomes an ac:parameter named by the attribute's local name, with the
   * attribute's value as its text. For example, an attribute type="x" becomes a parameter named
   * type with text x. The iterator is consumed here.
   */
  public void startLayoutSectionElement(XMLEventWriter xmlEventWriter, Iterator<Attribute> attributes)
      throws XMLStreamException {
    xmlEventWriter.add(getXmlEventFactory().createStartElement(
        StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion),
        getMacroAttributes(PageLayoutSectionMacro.MACRO_NAME),
        Collections.<Namespace> emptyList().iterator()));

    // With no attributes, one default type parameter with the text single is written instead.
    if (!attributes.hasNext()) {
      List<Attribute> parameterAttributes = new ArrayList<Attribute>();
      parameterAttributes.add(getXmlEventFactory().createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, PageLayoutSectionMacro.MACRO_TYPE_PARAM));
      xmlEventWriter.add(getXmlEventFactory().createStartElement(StorageFormatUtil.QNAME_AC_PARAMETER,
          parameterAttributes.iterator(), Collections.<Namespace> emptyList().iterator()));
      xmlEventWriter.add(getXmlEventFactory().createCharacters("single"));
      xmlEventWriter.add(getXmlEventFactory().createEndElement(StorageFormatUtil.QNAME_AC_PARAMETER,
          Collections.<Namespace> emptyList().iterator()));
    }

    while (attributes.hasNext()) {
      Attribute attribute = attributes.next();
      List<Attribute> parameterAttributes = new ArrayList<Attribute>();
      parameterAttributes.add(getXmlEventFactory().createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME,
          attribute.getName().getLocalPart()));
      xmlEventWriter.add(getXmlEventFactory().createStartElement(StorageFormatUtil.QNAME_AC_PARAMETER,
          parameterAttributes.iterator(), Collections.<Namespace> emptyList().iterator()));
      xmlEventWriter.add(getXmlEventFactory().createCharacters(attribute.getValue()));
      xmlEventWriter.add(getXmlEventFactory().createEndElement(StorageFormatUtil.QNAME_AC_PARAMETER,
          Collections.<Namespace> emptyList().iterator()));
    }

    // The body is opened only after all parameters, so the parameters come before the body inside
    // the section macro.
    xmlEventWriter.add(getXmlEventFactory().createStartElement(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY,
        Collections.<Attribute> emptyList().iterator(),
        Collections.<Namespace> emptyList().iterator()));
  }

  /**
   * Closes the body before the macro, mirroring startLayoutSectionElement.
   */
  public void endLayoutSectionElement(XMLEventWriter xmlEventWriter) throws XMLStreamException {
    xmlEventWriter.add(getXmlEventFactory().createEndElement(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY,
        Collections.<Namespace> emptyList().iterator()));
    xmlEventWriter.add(getXmlEventFactory().createEndElement(
        StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion),
        Collections.<Namespace> emptyList().iterator()));
  }

  /**
   * Cell macros take no parameters, only a name attribute and a rich-text body.
   */
  public void startLayoutCellElement(XMLEventWriter xmlEventWriter) throws XMLStreamException {
    xmlEventWriter.add(getXmlEventFactory().createStartElement(
        StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion),
        getMacroAttributes(PageLayoutCellMacro.MACRO_NAME),
        Collections.<Namespace> emptyList().iterator()));
    xmlEventWriter.add(getXmlEventFactory().createStartElement(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY,
        Collections.<Attribute> emptyList().iterator(),
        Collections.<Namespace> emptyList().iterator()));
  }

  /**
   * Closes the body before the macro, mirroring startLayoutCellElement.
   */
  public void endLayoutCellElement(XMLEventWriter xmlEventWriter) throws XMLStreamException {
    xmlEventWriter.add(getXmlEventFactory().createEndElement(StorageFormatUtil.QNAME_AC_RICH_TEXT_BODY,
        Collections.<Namespace> emptyList().iterator()));
    xmlEventWriter.add(getXmlEventFactory().createEndElement(
        StorageFormatUtil.resolveQNameAcMacroForStorageVersion(storageVersion),
        Collections.<Namespace> emptyList().iterator()));
  }

  /**
   * Builds a new list on each call because an iterator can be walked only once, and each start
   * element needs its own.
   */
  protected Iterator<Attribute> getMacroAttributes(String name) {
    List<Attribute> attributes = new ArrayList<Attribute>();
    attributes.add(getXmlEventFactory().createAttribute(StorageFormatUtil.QNAME_AC_MACRO_ATTRIBUTE_NAME, name));
    return attributes.iterator();

  }

  /**
   * Delegates to the inherited provider field.
   */
  protected XMLEventFactory getXmlEventFactory() {
    return xmlEventFactoryProvider.getXmlEventFactory();
  }

}
