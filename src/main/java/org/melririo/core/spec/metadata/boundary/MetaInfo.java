package org.melririo.core.spec.metadata.boundary;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.xml.boundary.ParseStaxXml;

/**
* This implementation finds all basic information of the EPUB
* expressed with meta tags in the OPF document.
* @see <a
* href="http://idpf.org/epub/30/spec/epub30-publications.html#sec-metadata-elem"/>
*/
public final class MetaInfo implements EpubInfo {
    //a collection of the meta data
    private final Map<String, String> data;
    
    /**
     * Ctor.
     * @param reader The Streaming API for XML reader representing OPF document.
     * @throws XMLStreamException In case of not being able to read the OPF document.
     */
    public MetaInfo(final XMLEventReader reader) throws XMLStreamException {
        // The reader is consumed to its end here; the getters afterwards only read the collected
        // map.
        this.data = this.parseMetadata(reader);
    }
    
    /**
     * Provides the specification version of this EPUB book.
     * @return Double value representing the version.
     */
    @Override
    public Double version() {
        // Double.valueOf throws if the package element had no version attribute or its value is
        // not a number; "3.0" gives 3.0.
        return Double.valueOf(this.data.get("version"));
    }
    
    /**
     * Provides the unique identifier and the modification moment of this EPUB book.
     * @return A release identifier as a string.
     */
    @Override
    public String releaseIdentifier() {
        // The result is the identifier, an @ and the Instant in ISO-8601 form, so two releases of
        // one book differ only after the @.
        final StringBuilder result = new StringBuilder();
        result.append(this.uniqueIdentifier())
            .append("@")
            .append(this.lastModified());
        return result.toString();
    }

    /**
     * Provides simple identifier of the EPUB document.
     * @return A simple identifier as a string.
     */
    @Override
    public String uniqueIdentifier() {
        return this.data.get("identifier");
    }
    
    /**
     * Provides the title of the book.
     * @return Book title as a simple string.
     */
    @Override
    public String title() {
        return this.data.get("title");
    }
    
    /**
     * Provides the language of the book.
     * @return Book language as a simple string.
     */
    @Override
    public String language() {
        return this.data.get("language");
    }
    
    /**
     * Provides the last timestamp when the document was modified.
     * @return To which moment in time the document was last modified.
     */
    @Override
    public Instant lastModified() {
        // ZonedDateTime.parse expects an ISO-8601 date-time carrying a zone or offset; a value
        // without one throws DateTimeParseException.
        return ZonedDateTime.parse(
            this.data.get("modified")
        )
        .toInstant();
    }
    
    /**
     * Parse OPF document on the meta data basis.
     * @param reader The Streaming API for XML reader representing OPF document.
     * @return A map contains meta data.
     * @throws XMLStreamException In case of not being able to read the OPF document.
     */
    private Map<String, String> parseMetadata(
		final XMLEventReader reader
	) throws XMLStreamException {
        final Map<String, String> result = new HashMap<>();
        while(reader.hasNext()) {
            // A start tag is only peeked here and is consumed only when it is one. A pass that
            // consumed no start tag, or peeked a matched element's value, advances one more event
            // with next().
            XMLEvent event = reader.peek();
            if(event.isStartElement()) {
                event = reader.nextEvent();
                // Matching is by local name, so dc:title and title both match. A repeated element
                // overwrites the earlier value in the map.
                switch(event.asStartElement().getName().getLocalPart()) {
                    case "package":
                        result.put(
                            "version", 
                            ParseStaxXml.elementAttributes(event).get("version")
                        );
                        break;
                    case "identifier":
                        // The value is peeked from the event directly after the start tag. An
                        // element with no value is stored as an empty string.
                        event = reader.peek();
                        result.put(
                            "identifier", 
                            ParseStaxXml.elementValue(event).orElse("")
                        );
                        break;
                    case "title":
                        event = reader.peek();
                        result.put(
                            "title",
                            ParseStaxXml.elementValue(event).orElse("")
                        );
                        break;
                    case "language":
                        event = reader.peek();
                        result.put(
                            "language",
                            ParseStaxXml.elementValue(event).orElse("")
                        );
                        break;
                    case "meta":
                        final Map<String, String> attributes = 
                            ParseStaxXml.elementAttributes(event);
                        // Any attribute whose value is dcterms:modified qualifies, not only
                        // property.
                        if(attributes.containsValue("dcterms:modified")) {
                            event = reader.peek();
                            result.put(
                                "modified",
                                ParseStaxXml.elementValue(event).orElse(
                                    Instant.now().toString()
                                )
                            );
                        }
                        break;
                    default:
                        break;
                }
            }
            if(!event.isStartElement() && reader.hasNext()) {
                reader.next();
            }
        }
        // Without a modification meta, the same fallback as for an empty one applies.
        result.putIfAbsent("modified", Instant.now().toString());
        return result;
    }
}
