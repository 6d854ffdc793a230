package com.k15t.scroll.runtime.confluence.content.transform.preprocessing;

import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Writes events to one writer and supports nested deferral. It holds mutable per-stream state, so
 * use one instance per transformation.
 */
public class StAXHelper {

    private final XMLEventFactory xmlEventFactory;
    private final XMLEventWriter writer;
    private Deque<List<XMLEvent>> deferredEventSequences = new LinkedList<List<XMLEvent>>();
    /**
     * Must be set before isStartOf, isEndOf, pipe or the attribute getters are called. While it is
     * null, those calls throw NullPointerException.
     */
    private XMLEvent currentEvent = null;

    public StAXHelper(XMLEventFactory xmlEventFactory, XMLEventWriter writer) {
        this.xmlEventFactory = xmlEventFactory;
        this.writer = writer;
    }

    public void setCurrentEvent(XMLEvent currentEvent) {
        this.currentEvent = currentEvent;
    }

    /**
     * QName.equals compares namespace URI and local part, not prefix.
     */
    public boolean isStartOf(QName qName) {
        return currentEvent.isStartElement() && currentEvent.asStartElement().getName().equals(qName);
    }

    public boolean isEndOf(QName qName) {
        return currentEvent.isEndElement() && currentEvent.asEndElement().getName().equals(qName);
    }

    public void pipe() throws XMLStreamException {
        add(currentEvent);
    }

    public void addStart(QName elementName, Attribute... attributes) throws XMLStreamException {
        add(createStart(elementName, attributes));
    }

    /**
     * No namespace declarations are emitted. The prefix comes from the QName itself.
     */
    public StartElement createStart(QName elementName, Attribute... attributes) {
        List<Attribute> attributesList = Arrays.asList(attributes);
        @SuppressWarnings("all")
        Iterator<Namespace> namespaces = Collections.<Namespace>emptyList().iterator();
        return xmlEventFactory.createStartElement(elementName, attributesList.iterator(), namespaces);
    }


    public void addEnd(QName qname) throws XMLStreamException {
        add(xmlEventFactory.createEndElement(qname, Collections.emptyList().iterator()));
    }

    public Attribute createAttribute(QName attributeName, String attributeValue) {
        return xmlEventFactory.createAttribute(attributeName, attributeValue);
    }

    /**
     * The current event must be a start element. Returns null when the attribute is absent.
     */
    public String getAttribute(QName attributeName) {
        Attribute attribute = currentEvent.asStartElement().getAttributeByName(attributeName);
        return attribute != null ? attribute.getValue() : null;
    }

    /**
     * Keys are local parts only. Attributes that share a local part across namespaces overwrite
     * each other in the HashMap, and source order is not kept.
     */
    public Map<String, String> getAllAttributes() {
        Iterator iterator = currentEvent.asStartElement().getAttributes();
        Map<String, String> attributes = new HashMap<String, String>();

        while (iterator.hasNext()) {
            Attribute attribute = (Attribute) iterator.next();
            attributes.put(attribute.getName().getLocalPart(), attribute.getValue());
        }

        return attributes;
    }

    public void addCharacters(String characters) throws XMLStreamException {
        add(xmlEventFactory.createCharacters(characters));
    }

    /**
     * Starts a deferred event sequence.
     * <p/>
     * Events added using the <code>add</code> methods after calling this will not be written to the writer immediately but stored instead.
     * <p/>
     * You can call this multiple times, which will just start subsequent nested deferred event sequences.
     * <p/>
     * Every call to this method must be followed by a call to <code>endDeferredEventSequence</code> at some point later.
     *
     * @see #endDeferredEventSequence
     */
    public void startDeferredEventSequence() {
        deferredEventSequences.push(new LinkedList<XMLEvent>());
    }

    /**
     * Ends the most recent deferred event sequence.
     * <p/>
     * Given event is written to the writer immediately followed by all events stored in the deferred sequence.
     * <p/>
     * (Events added using the <code>add</code> methods after calling this will be written to the writer immediately again, unless you have other
     * deferred sequences going on)
     *
     * @param eventToPrepend The event the deferred sequence will be written back after
     * @throws XMLStreamException
     * @see #startDeferredEventSequence
     */
    public void endDeferredEventSequence(XMLEvent eventToPrepend) throws XMLStreamException {
        // pop throws NoSuchElementException when no sequence is open. The events go through add,
        // so they land in the enclosing sequence if one is still open. Example: start, add A,
        // start, add B, end(X) leaves A, X, B pending; end(Y) then writes Y, A, X, B.
        List<XMLEvent> sequence = deferredEventSequences.pop();

        add(eventToPrepend);

        for (XMLEvent event : sequence) {
            add(event);
        }
    }

    /**
     * The innermost open sequence receives the event. The writer receives it only when no sequence
     * is open.
     */
    public void add(XMLEvent event) throws XMLStreamException {
        if (deferredEventSequences.isEmpty()) {
            writer.add(event);
        } else {
            deferredEventSequences.peek().add(event);
        }
    }
}
