package org.melririo.core.xml.boundary;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * <h1>StaX Event Validate</h1>
 * StaX-based event validator to check whether the {@code XMLEvent} on the
 * particular state or not.
 *
 * @see XMLEvent
 * @see javax.xml.stream.XMLEventReader
 */
@Deprecated
public final class EventValidate {

    private EventValidate() { /* Utility class */ }

    /**
     * Only the local name is compared, so any prefix or namespace passes. The same event is
     * returned so it can feed elementAttributes directly.
     */
    public static XMLEvent startElement(XMLEvent event, String name) throws XMLStreamException {
        if (!event.isStartElement() || !event.asStartElement().getName().getLocalPart().equals(name)) {
            throw new XMLStreamException(String.format("The XMLEvent not in the start element or named as %s!", name));
        }
        return event;
    }
}
