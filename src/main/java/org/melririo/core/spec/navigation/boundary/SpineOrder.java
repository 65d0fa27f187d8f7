/*
 * Turns itemref elements into References in document order, matching each idref to a manifest
 * Resource by name and reading its linear flag. The reader is a field and resources() consumes it.
 * It scans from wherever the reader stands to the end of the stream, so a second call returns an
 * empty References. Every itemref in that range counts, wherever it sits.
 */
package org.melririo.core.spec.navigation.boundary;

import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.spec.navigation.control.References;
import org.melririo.core.spec.navigation.entity.ResourceReference;
import org.melririo.core.spec.resource.boundary.Resource;
import org.melririo.core.spec.resource.control.Resources;
import org.melririo.core.xml.boundary.ParseStaxXml;

public final class SpineOrder implements Order {

	private final Resources resources;
	private final XMLEventReader reader;
	
//============================================================================//
	
	public SpineOrder(Resources resources, XMLEventReader reader) {
		this.resources = resources;
		this.reader = reader;
	}
	
//============================================================================//

	@Override
	public References resources() {
		References references = new References();
		try {
			while (this.reader.hasNext()) {
				XMLEvent event = this.reader.peek();
				if (event.isStartElement() && isItemRef(event.asStartElement().getName().getLocalPart())) {
					event = reader.nextEvent();
					
					Map<String, String> attributes = ParseStaxXml.elementAttributes(event);
					
					// An idref with no matching resource throws XMLStreamException, which is
					// rethrown below as a RuntimeException, so one bad reference fails the whole
					// list.
					Resource resource = findResource(attributes.get("idref"));
					
					ResourceReference reference;
					// Only the exact value "yes" counts as linear, so "no" or any other spelling
					// gives false. Without the attribute, the one-argument constructor sets true,
					// the default "yes".
					if (attributes.containsKey("linear")) {
						boolean visible = attributes.get("linear").equals("yes");
						reference = new ResourceReference(visible, resource);
					} else {
						reference = new ResourceReference(resource);
					}
					
					references.add(reference);
				}
				
				if (reader.hasNext()) reader.next();
			}
		} catch (XMLStreamException ex) {
			throw new RuntimeException(ex);
		}
		
		return references;
	}
	
	private boolean isItemRef(String element) {
		return "itemref".equals(element);
	}
	
	/**
	 * Linear search; when names repeat, the first resource in the manifest's order wins.
	 */
	private Resource findResource(String name) throws XMLStreamException {
		Iterator<Resource> iter = resources.iterator();
		
		while (iter.hasNext()) {
			Resource rsc = iter.next();
			if (name.equals(rsc.name()))
				return rsc;
		}
		
		throw new XMLStreamException(String.format("Can't find resource with reference %s!", name));
	}
	
//============================================================================//
}
