package org.melririo.core.spec.cover.boundary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * information contained in the item with id that matches the value of the
 * meta tag with name "cover."
 */
public final class KindleCover implements Cover {
    //location where OPF is located
    private final String path;
    //binary data representing the OPF file
    private final byte[] opf;

    /**
     * Ctor.
     * @param path Location where the OPF document is located.
     * @param opf Binary data that represents OPF document.
     */
    public KindleCover(final String path, final byte[] opf) {
        this.path = path;
        this.opf = opf;
    }
    
    @Override
    public Optional<String> path() throws IOException {
        try(final InputStream stream = new ByteArrayInputStream(this.opf)) {
            // Each value is set at most once. The first cover meta fixes the id, and the first
            // item carrying that id fixes the href.
            Optional<String> href = Optional.empty();
            Optional<String> id = Optional.empty();
            try {
                final XMLInputFactory factory = XMLInputFactory.newInstance();
                //external entities are not resolved
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                final XMLEventReader reader = 
                    factory.createXMLEventReader(stream);
                // Unlike ImageCover, this loop has no early exit, so the whole document is read
                // even after both values are found.
                while(reader.hasNext()) {
                    XMLEvent event = reader.nextEvent();
                    if(event.isStartElement()) {
                        if(this.isMeta(event.asStartElement().getName().getLocalPart()) &&
                            !id.isPresent()) {
                            id = this.metaCover(
                                new StaxXmlAttribute(event).attributes()
                            );
                        }
                        // An item is checked only once the id is known. The cover meta must
                        // therefore come earlier in the document than the item it names; items
                        // read before it are never revisited.
                        if(this.isItem(event.asStartElement().getName().getLocalPart()) &&
                            id.isPresent() &&
                            !href.isPresent()) {
                            href = this.itemLocation(
                                id.get(),
                                new StaxXmlAttribute(event).attributes()
                            );
                        }
                    }
                }
            } catch (final XMLStreamException ex) {
                // XML errors become IOException, the only checked exception the interface
                // declares.
                throw new IOException(
                    "Can not process Open Packaging Format file!",
                    ex
                );
            }
            Optional<String> result;
            if(href.isPresent()) {
                // The href is composed with the OPF location, as the interface promises an
                // absolute path.
                result = Optional.of(
                    new AbsolutePath(this.path).compose(href.get())
                );
            } else {
                result = Optional.empty();
            }
            return result;
        }
    }
    
    /**
     * Is this meta tag within the cover info?
     * @param attributes Attributes in the XML namespace of the parsed meta tag.
     * @return The content value under the name attribute if it's Kindle cover
     *  mark, Optional.empty() otherwise.
     */
    private Optional<String> metaCover(final Map<String, String> attributes) {
        String result = null;
        if(attributes.containsKey("name") &&
            this.isCoverImage(attributes.get("name"))) {
            result = attributes.get("content");
        }
        return Optional.ofNullable(result);
    }
    
    /**
     * Is this a correct item within the manifest?
     * @param id The ID of the correct item within the manifest of the EPUB.
     * @param attributes Attributes in the XML namespace of the parsed item.
     * @return The href attribute if that's needed item, Optional.empty() otherwise.
     */
    private Optional<String> itemLocation(
      final String id, final Map<String, String> attributes
    ) {
        String result = null;
        // The id comparison is exact and case-sensitive; an item without id never matches.
        if(id.equals(attributes.get("id"))) {
            result = attributes.get("href");
        }
        return Optional.ofNullable(result);
    }
    
    /**
     * Is this parsed element related to meta section?
     * @param element The StAX parsed element.
     * @return True if it's meta, false otherwise.
     */
    private boolean isMeta(final String element) {
        return "meta".equals(element);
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
     * @param name The value of the name attribute.
     * @return True if it's cover image, false otherwise.
     */
    private boolean isCoverImage(final String name) {
        return "cover".equals(name);
    }
}
