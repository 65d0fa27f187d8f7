package org.melririo.core.spec.navigation.boundary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.spec.navigation.control.Contents;
import org.melririo.core.spec.navigation.entity.Content;
import org.melririo.core.spec.resource.control.AbsolutePath;
import org.melririo.core.spec.resource.control.Path;
import org.melririo.core.xml.boundary.ParseStaxXml;

/**
 * This is the implementation where the contents document
 * has the nav file structure i.e. XHTML document with structured
 * contents within the body and heading.
 * @see <a href="http://idpf.org/epub/30/spec/epub30-contentdocs.html#sec-xhtml-nav">XHTML Nav</a>
 */
public final class NavContents implements TableOfContents {
    //to provide absolute path for each of the resource
    private final Path location;
    
    /**
     * Ctor.
     * @param root This "directory" is relative to where the OPF document
     * resides and it represents the root of the ZIPed OEBPS structure.
     */
    public NavContents(final String root) {
        // Every link location found in the navigation is composed with this root.
        this.location = new AbsolutePath(root);
    }
    
    @Override
    public Contents compose(final byte[] file) throws IOException {
        // Returns null when no element marked as toc is met before the first closing nav, since
        // scanning stops there; a later toc nav is not read.
        try(final InputStream stream = new ByteArrayInputStream(file)) {
            Contents contents = null;
            final XMLEventReader reader = ParseStaxXml.read(stream);
            while(reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                // Any start element with a type attribute of value toc qualifies. The prefix, as
                // in epub:type, is ignored.
                if(event.isStartElement() && this.isToc(event)) {
                    contents = this.processContents(reader);
                }
                if(event.isEndElement() && 
                    this.isNav(event.asEndElement().getName().getLocalPart())) {
                    break;
                }
            }
            return contents;
        } catch (final XMLStreamException ex) {
            // XML errors are rethrown unchecked. An IOException from closing the stream still
            // propagates as declared.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Process contents from the XHTML.
     * @param reader XMLEventReader instance where the contents are located.
     * @return Structured EPUB content.
     * @throws XMLStreamException In case of be un able to continue reading.
     */
    private Contents processContents(
        final XMLEventReader reader
    ) throws XMLStreamException {
        final List<Content> temps = new ArrayList<>();
        String title = null;
        while(reader.hasNext()) {
            XMLEvent event = reader.peek();
            if(event.isStartElement()) {
                // Only h1 counts as the heading. If several appear in the nav, the last one's text
                // is kept.
                if(this.isHeading(event.asStartElement().getName().getLocalPart())) {
                    title = this.title(reader);
                    continue;
                }
                // contents and content are entered with their opening tag peeked but not yet
                // consumed, and they return with their closing tag peeked but not consumed. The
                // caller's trailing next() then consumes it.
                if(this.isOrder(event.asStartElement().getName().getLocalPart())) {
                    temps.addAll(this.contents(reader));
                }
            }
            if(event.isEndElement() &&
                this.isNav(event.asEndElement().getName().getLocalPart())) {
                // The closing nav is left unconsumed so that compose reads it and stops too.
                break;
            }
            if(reader.hasNext()) {
                reader.next();
            }
        }
        final Contents contents;
        // Without a heading, the no-argument constructor supplies the title.
        if(title != null) {
            contents = new Contents(title);
        } else {
            contents = new Contents();
        }
        // Items are collected first so the title is known before the collection is built.
        contents.append(temps);
        return contents;
    }
    
    /**
     * Provides a possible title to complete the returning collection of contents.
     * @param reader Reader of the XHTML document.
     * @return Title, null if doesn't exists.
     * @throws XMLStreamException If not able to parse the XHTML document.
     */
    private String title(final XMLEventReader reader) throws XMLStreamException {
        String result = null;
        // Unlike the other helpers, this one consumes its closing h1, so the caller does not
        // advance after it.
        while(reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            if(event.isStartElement() && 
                this.isHeading(event.asStartElement().getName().getLocalPart())) {
                event = reader.nextEvent();
                // The title is taken from the event directly after the opening h1.
                result = ParseStaxXml.elementValue(event).orElse(null);
            }
            if(event.isEndElement() && 
                this.isHeading(event.asEndElement().getName().getLocalPart()) ) {
                break;
            }
        }
        return result;
    }
    
    /**
     * Process contents.
     * @param reader The XHTML document reader.
     * @return Collection of the contents (possible sub-contents).
     * @throws XMLStreamException If not able to parse the XHTML document.
     */
    private List<Content> contents(
        final XMLEventReader reader
    ) throws XMLStreamException {
        final List<Content> results = new ArrayList<>();
        while(reader.hasNext()) {
            XMLEvent event = reader.peek();
            if(event.isStartElement() && 
                this.isList(event.asStartElement().getName().getLocalPart())) {
                // Only li children are collected; other elements between them are skipped.
                results.add(this.content(reader));
            }
            if(event.isEndElement() && 
                this.isOrder(event.asEndElement().getName().getLocalPart())) {
                break;
            }
            if(reader.hasNext()) {
                reader.next();
            }
        }
        return results;
    }
    
    /**
     * Process one single element of the list.
     * @param reader The XHTML document reader.
     * @return A content with its possible sub-contents.
     * @throws XMLStreamException If not able to parse the XHTML document.
     */
    private Content content(final XMLEventReader reader) throws XMLStreamException {
        String path = null;
        String title = null;
        final List<Content> subContents = new ArrayList<>();
        while(reader.hasNext()) {
            XMLEvent event = reader.peek();
            if(event.isStartElement()) {
                // A nested ol becomes the sub-contents of this item, keeping source order.
                if(this.isOrder(event.asStartElement().getName().getLocalPart())) {
                    subContents.addAll(this.contents(reader));
                }
                if(this.isHref(event.asStartElement().getName().getLocalPart())) {
                    // The link start tag is consumed here and the event after it peeked, so the
                    // title is the text directly inside a. The following next() then consumes that
                    // event.
                    event = reader.nextEvent();
                    path = this.path(event);
                    title = ParseStaxXml.elementValue(
                        reader.peek()
                    ).orElse(null);
                }
            }
            if(event.isEndElement() && 
                this.isList(event.asEndElement().getName().getLocalPart())) {
                break;
            }
            if(reader.hasNext()) {
                reader.next();
            }
        }
        // An li without a link still yields a Content, with null title and path.
        final Content content = new Content(title, path);
        for(Content ctn : subContents) {
            content.addSubContent(ctn);
        }
        return content;
    }
    
    /**
     * Provides a href attribute i.e. path to content.
     * @param event Start of the content link.
     * @return String resource location of the content, null if can't find it.
     * @throws XMLStreamException In the case of not being able to read the
     * XHTML document in the stream.
     */
    private String path(final XMLEvent event) throws XMLStreamException {
        String result = null;
        final Iterator<Attribute> attributes = event.asStartElement().getAttributes();
        while(attributes.hasNext()) {
            final Attribute attribute = attributes.next();
            if("href".equals(attribute.getName().getLocalPart())) {
                result = this.location.compose(attribute.getValue());
            }
        }
        return result;
    }
    
    /**
     * This method checks if the element directly contains the "type" attribute
     * inside of the navigation with the value of "toc."
     * @param event XML Event Reader containing this event.
     * @return True if it's table of contents, false otherwise.
     * @throws XMLStreamException If blocks an ability to read the stream.
     */
    private boolean isToc(final XMLEvent event) throws XMLStreamException {
        boolean result = false;
        final Iterator<Attribute> attributes = event.asStartElement().getAttributes();
        while(attributes.hasNext()) {
            final Attribute attribute = attributes.next();
            if(this.isType(attribute.getName().getLocalPart()) &&
                "toc".equals(attribute.getValue())) {
                result = true;
                break;
            }
        }
        return result;
    } 
    
    
    /**
     * Does this document have nav tag?
     * @param element The current element from the XHTML document.
     * @return True if YES, false otherwise.
     */
    private boolean isNav(final String element) {
        return "nav".equals(element);
    }
    
    /**
     * Does this element describe heading?
     * @param element The current element from the XHTML document.
     * @return True if YES, false otherwise.
     */
    private boolean isHeading(final String element) {
        // Only h1 is treated as a heading; h2 and lower are ignored.
        return "h1".equals(element);
    }
    
    /**
     * Does this elements create collection of the navigations?
     * @param element The current element from the XHTML document.
     * @return True if YES, false otherwise.
     */
    private boolean isOrder(final String element) {
        return "ol".equals(element);
    }
    
    /**
     * Is it list element?
     * @param element The current element from the XHTML document.
     * @return True if YES, false otherwise.
     */
    private boolean isList(final String element) {
        return "li".equals(element);
    }
    
    /**
     * Is it next navigation item?
     * @param element The current element from the XHTML document.
     * @return True if YES, false otherwise.
     */
    private boolean isHref(final String element) {
        return "a".equals(element);
    }
    
    /**
     * Is it navigation type?
     * @param element The current element from the XHTML document.
     * @return True if YES, false otherwise.
     */
    private boolean isType(final String element) {
        return "type".equals(element);
    }
}
