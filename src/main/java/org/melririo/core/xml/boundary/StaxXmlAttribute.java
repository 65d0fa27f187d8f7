package org.melririo.core.xml.boundary;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * <h1>StaX XML Attribute</h1>
 * <p>
 *     Attributes of the start element a StaX event is on, keyed by local name.
 * </p>
 */
public final class StaxXmlAttribute implements XmlAttribute {
    private final XMLEvent event;

    public StaxXmlAttribute(final XMLEvent event) {
        this.event = event;
    }

    @Override
    public Map<String, String> attributes() {
        try {
            return ParseStaxXml.elementAttributes(this.event);
        } catch (final XMLStreamException ex) {
            throw new RuntimeException(ex);
        }
    }
}
