package org.melririo.core.spec.cover.boundary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.spec.resource.control.AbsolutePath;
import org.melririo.core.xml.boundary.StaxXmlAttribute;

/**
 * This implementation finds the location of the cover image based on the
 * information contained in the manifest item with property="cover-image"
 * in the opf file.
 * @see <a
 * href="http://idpf.org/epub/30/spec/epub30-publications.html#sec-cover-image"/>
 */
public final class ImageCover implements Cover {
    //location where OPF is located
    private final String path;
    //binary data representing the OPF file
    private final byte[] opf;

    /**
     * Ctor.
     * @param path Location where the OPF document is located.
     * @param opf Binary data that represents OPF document.
     */
    public ImageCover(final String path, final byte[] opf) {
        this.path = path;
        this.opf = opf;
    }
    
    @Override
    public Optional<String> path() throws IOException {
        // The OPF bytes are parsed afresh on every call, and nothing is cached between calls.
        try(final InputStream stream = new ByteArrayInputStream(opf)) {
            String href = null;
            try {
                final XMLInputFactory factory = XMLInputFactory.newInstance();
                //external entities are not resolved
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                final XMLEventReader reader = 
                    factory.createXMLEventReader(stream);
                while(reader.hasNext()) {
                    XMLEvent event = reader.nextEvent();
                    // Elements are matched by local name only, so a namespace prefix on item makes
                    // no difference. The first item whose space-separated properties hold
                    // cover-image wins.
                    if(event.isStartElement() && 
                        this.isItem(event.asStartElement().getName().getLocalPart())) {
                        final Map<String, String> attributes = 
                            new StaxXmlAttribute(event).attributes();
                        if(attributes.containsKey("properties") &&
                            this.isCoverImage(attributes.get("properties"))) {
                            href = attributes.get("href");
                            break;
                        }
                    }
                    // Scanning stops at the end of the manifest. Items after it are never
                    // considered, and the result is empty if no match came before.
                    if(event.isEndElement() && 
                        this.isManifest(event.asEndElement().getName().getLocalPart())) {
                        break;
                    }
                }
            } catch (final XMLStreamException ex) {
                // Parse errors are rethrown as IOException, the single checked type the interface
                // declares.
                throw new IOException(
                    "Can not process Open Packaging Format file!",
                    ex
                );
            }
            Optional<String> result;
            // href is also null when the matching item has no href attribute, which likewise
            // yields an empty result.
            if(href == null) {
                result = Optional.empty();
            } else {
                // The href is composed with the OPF location, as the interface promises an
                // absolute path.
                result = Optional.of(new AbsolutePath(this.path).compose(href));
            }
            return result;
        }
    }
    
    /**
     * Is this parsed element related to manifest section?
     * @param element The StAX parsed element.
     * @return True if it's manifest, false otherwise.
     */
    private boolean isManifest(final String element) {
        return "manifest".equals(element);
    }
    
    /**
     * Is this parsed element related to item section of the manifest list?
     * @param element The StAX parsed element.
     * @return True if it's item, false otherwise.
     */
    private boolean isItem(final String element) {
        return "item".equals(element);
    }
    
    /**
     * Is this attribute value related to cover image?
     * @param value The attribute value.
     * @return True if it's cover image, false otherwise.
     */
    private boolean isCoverImage(final String value) {
        return Arrays.asList(value.split("\\s+")).contains("cover-image");
    }
}
