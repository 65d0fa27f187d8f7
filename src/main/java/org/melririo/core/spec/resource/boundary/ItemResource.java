/*
 * Wraps one "item" start element as a Resource. The constructor checks the event, copies its
 * attributes into a map and keeps the given path as the root. The accessors read "id",
 * "media-type" and "properties" from that map, and path() joins "href" onto the root through
 * AbsolutePath.
 */
package org.melririo.core.spec.resource.boundary;

import java.util.Map;
import java.util.Optional;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.spec.resource.control.AbsolutePath;
import org.melririo.core.spec.resource.control.Path;
import org.melririo.core.xml.boundary.EventValidate;
import org.melririo.core.xml.boundary.ParseStaxXml;

/**
 * <h1>Resource</h1>
 * An instance of {@link Resource}.
 */
public final class ItemResource implements Resource {
    private final Map<String, String> attributes;
    private final Path location;

    public ItemResource(String path, XMLEvent event) throws XMLStreamException {
        // A start element with any other local name, or any other kind of event, throws
        // XMLStreamException, so no instance is built.
        this.attributes = ParseStaxXml.elementAttributes(EventValidate.startElement(event, "item"));
        this.location = new AbsolutePath(path);
    }

    @Override public String name() {
        return this.attributes.get("id");
    }

    @Override public String path() {
        return this.location.compose(this.attributes.get("href"));
    }

    @Override public String mediaType() {
        return this.attributes.get("media-type");
    }

    @Override public Optional<String> property() {
        // A missing "properties" attribute gives an empty Optional rather than null.
        return Optional.ofNullable(this.attributes.get("properties"));
    }
}
