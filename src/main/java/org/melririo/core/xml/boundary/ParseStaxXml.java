/*
 * Static helpers over the StAX event API. read opens an event reader over a stream with external
 * entities turned off. The other helpers each inspect one event: the local name of a start or end
 * element, the trimmed text value, or the attribute map. Each throws when the event is of the
 * wrong kind.
 */
package org.melririo.core.xml.boundary;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

/**
 * <h1>StaX-based XML Parser</h1>
 * <p>
 *     XML parser using StaX API.
 * </p>
 */
@Deprecated
public final class ParseStaxXml {

    private ParseStaxXml() { /* Utility class */ }

    public static XMLEventReader read(InputStream file) throws XMLStreamException {
        // Each call asks the platform for a fresh default StAX factory.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Do not resolve external entities from the parsed document
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory.createXMLEventReader(file);
    }

    public static String elementName(XMLEvent event) throws XMLStreamException {
        // Only start and end elements have a name, so every other event type is rejected.
        if (!event.isStartElement() && !event.isEndElement()) {
            throw new XMLStreamException("The current XML event is not on the start or end XML element!");
        }
        StringBuilder result = new StringBuilder();
        if (event.isStartElement()) {
            // Only the local part is kept: "<opf:item>" yields "item".
            result.append(event.asStartElement().getName().getLocalPart());
        } else if (event.isEndElement()) {
            result.append(event.asEndElement().getName().getLocalPart());
        }

        return result.toString();
    }

    public static Optional<String> elementValue(XMLEvent event) throws XMLStreamException {
        // An element that closes right after its start tag has no value.
        if (event.isEndElement()) {
            return Optional.empty();
        }
        // Comments, processing instructions and start elements end up here.
        if (!event.isCharacters()) {
            throw new XMLStreamException("The current XML event is not on the XML element value!");
        }
        // Whitespace-only text gives an empty Optional, so callers take their fallbacks.
        return Optional.of(event.asCharacters().getData().trim()).filter(value -> !value.isEmpty());
    }

    public static Map<String, String> elementAttributes(XMLEvent event) throws XMLStreamException {
        if (!event.isStartElement()) {
            throw new RuntimeException("The current XML event is not on the start XML element!");
        }

        // Keys are local names, so two attributes that share a local name in different namespaces
        // collapse into one key, and the one iterated later wins.
        Map<String, String> result = new HashMap<>();
        Attribute attribute;
        Iterator<Attribute> attributes = event.asStartElement().getAttributes();
        while (attributes.hasNext()) {
            attribute = attributes.next();
            result.put(attribute.getName().getLocalPart(), attribute.getValue());
        }

        return result;
    }
}
