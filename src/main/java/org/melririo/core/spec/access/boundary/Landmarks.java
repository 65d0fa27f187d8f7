package org.melririo.core.spec.access.boundary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.spec.access.control.Components;
import org.melririo.core.spec.access.entity.Component;
import org.melririo.core.spec.resource.control.AbsolutePath;
import org.melririo.core.spec.resource.control.Path;
import org.melririo.core.xml.boundary.ParseStaxXml;

/**
 * Reads the landmarks from the nav document i.e. the XHTML nav element
 * whose type is "landmarks."
 * @see <a href="http://idpf.org/epub/30/spec/epub30-contentdocs.html#sec-xhtml-nav-def-types-landmarks">Landmarks</a>
 */
public final class Landmarks {
    //to provide absolute path for each of the resource
    private final Path location;

    /**
     * Ctor.
     * @param root The "directory" where the OPF document resides.
     */
    public Landmarks(final String root) {
        this.location = new AbsolutePath(root);
    }

    /**
     * Composes the landmarks of the nav document.
     * @param file The nav document.
     * @return The landmarks, null if the document has none.
     * @throws IOException If the document can't be read.
     */
    public Components compose(final byte[] file) throws IOException {
        try(final InputStream stream = new ByteArrayInputStream(file)) {
            Components result = null;
            final XMLEventReader reader = ParseStaxXml.read(stream);
            // The landmarks nav usually follows the toc nav, so the whole document is searched.
            while(reader.hasNext() && result == null) {
                final XMLEvent event = reader.nextEvent();
                if(event.isStartElement() &&
                    "landmarks".equals(ParseStaxXml.elementAttributes(event).get("type"))) {
                    result = this.components(reader);
                }
            }
            return result;
        } catch (final XMLStreamException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Collects the heading and the links up to the closing nav.
     * @param reader Reader standing inside the landmarks nav.
     * @return The landmarks.
     * @throws XMLStreamException If not able to parse the XHTML document.
     */
    private Components components(
        final XMLEventReader reader
    ) throws XMLStreamException {
        final List<Component> temps = new ArrayList<>();
        String title = null;
        while(reader.hasNext()) {
            final XMLEvent event = reader.nextEvent();
            if(event.isEndElement() &&
                "nav".equals(event.asEndElement().getName().getLocalPart())) {
                break;
            }
            if(!event.isStartElement()) {
                continue;
            }
            final String name = event.asStartElement().getName().getLocalPart();
            if("h1".equals(name)) {
                title = ParseStaxXml.elementValue(reader.nextEvent()).orElse(null);
            }
            if("a".equals(name)) {
                final Map<String, String> attributes = ParseStaxXml.elementAttributes(event);
                temps.add(
                    new Component(
                        attributes.get("type"),
                        ParseStaxXml.elementValue(reader.nextEvent()).orElse(null),
                        this.location.compose(attributes.get("href"))
                    )
                );
            }
        }
        final Components components;
        // Without a heading, the no-argument constructor supplies the title.
        if(title != null) {
            components = new Components(title);
        } else {
            components = new Components();
        }
        components.append(temps);
        return components;
    }
}
