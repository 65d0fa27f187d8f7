/*
 * Builds a Contents tree from NCX bytes by walking one StAX event stream with peek and next.
 * compose looks for the docTitle and navMap elements and hands the shared reader to docTitle and
 * navPoints. Those helpers consume events up to their closing tag but leave that end tag unread,
 * so the caller's own next() steps past it. navPoints and navPoint call each other to follow
 * nested navPoint elements, and each entry's src is resolved against the root given to the
 * constructor.
 */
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

public final class NcxContents implements TableOfContents {
	
	private final Path location;

//============================================================================//
	
	public NcxContents(String root) {
		this.location = new AbsolutePath(root);
	}
	
//============================================================================//

	@Override
	public Contents compose(byte[] file) throws IOException {
		try (InputStream stream = new ByteArrayInputStream(file)) {
			String title = null;
			List<Content> temps = new ArrayList<>();
			XMLEventReader reader = ParseStaxXml.read(stream);
			
			while (reader.hasNext()) {
				// peek leaves the event in place, so a helper called below still sees the start
				// tag it was chosen for; the event is only consumed by the next() at the end of
				// the loop.
				XMLEvent event = reader.peek();
				if (event.isStartElement()) {
					// Title
					if (isDocTitle(event.asStartElement().getName().getLocalPart()))
						title = docTitle(reader);
					
					// After docTitle returns, event still holds the docTitle start, so this check
					// fails and the pending docTitle end tag is consumed by the next() below.
					if (isNavMap(event.asStartElement().getName().getLocalPart()))
						temps.addAll(navPoints(reader));
				}

				if (reader.hasNext()) reader.next();
			}
			
			Contents contents;
			// Without any docTitle text, the default title of Contents is used.
			if (title != null)
				contents = new Contents(title);
			else
				contents = new Contents();
			
			contents.append(temps);
						
			return contents;
		} catch (XMLStreamException ex) {
			// Parse errors are wrapped because compose declares only IOException.
			throw new RuntimeException(ex);
		}
	}
	
//============================================================================//

	private String docTitle(XMLEventReader reader) throws XMLStreamException {
		String result = null;
		while (reader.hasNext()) {
			XMLEvent event = reader.peek();
			if (event.isStartElement() && isText(event.asStartElement().getName().getLocalPart())) {
				// nextEvent consumes the text start tag and peek reads its value.
				// The last text element seen wins, and an empty one gives null.
				event = reader.nextEvent();
				result = ParseStaxXml.elementValue(reader.peek())
						.orElse(null);
			}
			
			if (event.isEndElement() && isDocTitle(event.asEndElement().getName().getLocalPart()))
				break;
				
			if (reader.hasNext()) reader.next();
		}
		
		return result;
	}

	/**
	 * Nothing here checks for the navMap end. The top-level call keeps scanning until it peeks a
	 * navPoint end tag that no navPoint call took, or the stream ends. In a nested call that end
	 * tag belongs to the parent, and it stays unread for the outer navPoints to step past.
	 */
	private List<Content> navPoints(XMLEventReader reader) throws XMLStreamException {
		List<Content> results = new ArrayList<>();
		
		while (reader.hasNext()) {
			XMLEvent event = reader.peek();
			
			if (event.isStartElement()) {
				if (isNavPoint(event.asStartElement().getName().getLocalPart()))
					results.add(navPoint(reader));
			}
			
			if (event.isEndElement() && isNavPoint(event.asEndElement().getName().getLocalPart()))
				break;
			
			if (reader.hasNext()) reader.next();
		}
		
		return results;
	}
	
	private Content navPoint(XMLEventReader reader) throws XMLStreamException {		
		String title = null;
		String path = null;
		
		// counter tells the navPoint start this call was entered at (the first match) from a child
		// navPoint. On a child, navPoints parses the remaining children and stops at this entry's
		// own end tag, and the loop ends there. So a title or content element that comes after the
		// first child is never read.
		int counter = 0;
		List<Content> subContents = new ArrayList<>();
		
		while (reader.hasNext()) {
			XMLEvent event = reader.peek();
			
			if (event.isStartElement()) {
				// Subnode
				if (isNavPoint(event.asStartElement().getName().getLocalPart())) {
					if (counter == 0) {
						counter++;
					} else {
						subContents.addAll(navPoints(reader));
						break;
					}
				}
				
				// Title
				if (isText(event.asStartElement().getName().getLocalPart())) {
					// The first nextEvent takes the text start tag and the second takes its
					// characters. A text element without a value throws, and compose turns that
					// into a RuntimeException.
					event = reader.nextEvent();
					title = ParseStaxXml.elementValue(reader.nextEvent())
							.orElseThrow(XMLStreamException::new);
				}
				
				// Path
				if (isContent(event.asStartElement().getName().getLocalPart())) {
					// nextEvent returns and consumes the same content start tag that was peeked;
					// event still points to it, so the end check below doesn't match.
					path = path(reader.nextEvent());
				}
			}
			
			if (event.isEndElement() && isNavPoint(event.asEndElement().getName().getLocalPart()))
				break;
			
			if (reader.hasNext()) reader.next();
		}
		
		return composeContent(title, path, subContents);
	}
	
	/**
	 * Returns null when the element has no src attribute; if several attributes have the local
	 * name src, the last one wins.
	 */
	private String path(XMLEvent event) throws XMLStreamException {
		String path = null;
		
		Iterator<Attribute> attributes = event.asStartElement().getAttributes();
		
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			
			if (isSrc(attribute.getName().getLocalPart())) {
				path = location.compose(attribute.getValue());
			}
		}
		
		return path;
	}
	
	private Content composeContent(String title, String path, List<Content> subContents) {
		Content result = new Content(title, path);
		for (Content ctn : subContents)
			result.addSubContent(ctn);
		
		return result;
	}
	
//============================================================================//	

	private boolean isDocTitle(String element) {
		return "docTitle".equals(element);
	}

	private boolean isNavMap(String element) {
		return "navMap".equals(element);
	}
	
	private boolean isNavPoint(String element) {
		return "navPoint".equals(element);
	}
	
	private boolean isNavLabel(String element) {
		return "navLabel".equals(element);
	}
	
	private boolean isText(String element) {
		return "text".equals(element);
	}
	
	private boolean isContent(String element) {
		return "content".equals(element);
	}
	
	private boolean isSrc(String element) {
		return "src".equals(element);
	}
}
