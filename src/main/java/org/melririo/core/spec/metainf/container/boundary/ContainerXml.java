package org.melririo.core.spec.metainf.container.boundary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.xml.boundary.ParseStaxXml;

/**
 * The classically way to implement the container data interface.
 * Basically it parse the container.xml based on the content provided byte array. 
 */
public final class ContainerXml implements Container {
    //container.xml represented by a binary data
    private final byte[] container;
    
    /**
     * Ctor.
     * @param container Needs this data to provide container info.
     */
    public ContainerXml(final byte[] container) {
        this.container = container;
    }
    
    @Override
    public List<String> opfLocations() {
        final List<String> result = new ArrayList<>();
        final XMLEventReader reader;
        try {
            // Failures become unchecked exceptions because opfLocations declares none.
            reader = this.read();
        } catch (final XMLStreamException ex) {
            throw new RuntimeException("Can't open the XML file!", ex);
        } catch (final IOException ex) {
            throw new RuntimeException("Can't open the container.xml file!", ex);
        }
        try {
            while(reader.hasNext()) {
                // Peeking lets non-matching events be skipped by the next() call below; a matching
                // rootfile is consumed with nextEvent first.
                XMLEvent event = reader.peek();
                if(event.isStartElement() && 
                    this.isRootFile(event.asStartElement().getName().getLocalPart())) {
                    event = reader.nextEvent();
                    final Map<String, String> attributes = 
                        ParseStaxXml.elementAttributes(event);
                    // Only rootfiles with the OPF media type are kept, in document order.
                    // Duplicates stay, and a missing full-path adds null.
                    if(this.isOpfFile(attributes.get("media-type"))) {
                        result.add(attributes.get("full-path"));
                    }
                }
                if(reader.hasNext()) {
                    reader.next();
                }
            }
        } catch (final XMLStreamException ex) {
            throw new RuntimeException("Can't parse the container.xml file!", ex);
        } finally {
            try {
                // The reader is closed in finally so it is released on both paths. An exception
                // thrown here replaces one already in flight.
                reader.close();
            } catch (final XMLStreamException ex) {
                throw new RuntimeException(ex);
            }
        }
        return result;
    }
    
    /**
     * Reads the XML data from the container bytes.
     * Mind that it closes the input stream after the reader is created.
     * @return Parsed XML as StAX XMLEventReader.
     * @throws XMLStreamException In case of not being able to parse the XML file.
     * @throws IOException In case of not being able to close the stream.
     */
    private XMLEventReader read() throws XMLStreamException, IOException {
        // Closing a ByteArrayInputStream has no effect, so the returned reader can still read the
        // bytes after this block.
        try(final InputStream content = new ByteArrayInputStream(this.container)) {
            return ParseStaxXml.read(content);
        }
    }
    
    /**
     * Is the whole file related to root file?
     * @param element The element.
     * @return True of it is, false otherwise.
     */
    private boolean isRootFile(final String element) {
        return "rootfile".equals(element);
    }
    
    /**
     * Is this media type related to OPF type of the file?
     * @param mime The media type.
     * @return True of it is, false otherwise.
     */
    private boolean isOpfFile(final String mime) {
        return "application/oebps-package+xml".equals(mime);
    }
}
