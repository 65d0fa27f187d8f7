/*
 * Serves the parts of one EPUB package document, held as raw OPF bytes: metadata, manifest, cover,
 * spine and guide. Nothing is cached. metadata and manifest each parse the bytes with a fresh StAX
 * reader, and spine and guide call manifest again, so each of these calls parses anew. path is the
 * base handed to the resource, cover and guide builders. The ePub file is only read by spine's
 * navigation and by guide when it loads a nav document.
 */
package org.melririo.core.spec.rendition.boundary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.melririo.core.io.read.control.EpubContentBinary;
import org.melririo.core.spec.access.boundary.GuideAccess;
import org.melririo.core.spec.access.boundary.Landmarks;
import org.melririo.core.spec.access.control.Components;
import org.melririo.core.spec.cover.boundary.Cover;
import org.melririo.core.spec.cover.boundary.ImageCover;
import org.melririo.core.spec.metadata.boundary.EpubInfo;
import org.melririo.core.spec.metadata.boundary.MetaInfo;
import org.melririo.core.spec.navigation.boundary.DocumentNavigation;
import org.melririo.core.spec.navigation.boundary.Navigation;
import org.melririo.core.spec.resource.boundary.ItemResource;
import org.melririo.core.spec.resource.boundary.Resource;
import org.melririo.core.spec.resource.control.Resources;
import org.melririo.core.xml.boundary.ParseStaxXml;

public final class PackageRendition implements Rendition {

	private final File ePub;
	private final String path;
	private final byte[] opf;
	
//============================================================================//
	
	public PackageRendition(File ePub, String path, byte[] opf) {
		this.ePub = ePub;
		this.path = path;
		this.opf = opf;
	}
	
//============================================================================//
	
	@Override
	public Cover cover() {
		return new ImageCover(this.path, this.opf);
	}

	@Override
	public EpubInfo metadata() {
		// Closing a byte array stream does nothing, but as an InputStream its close declares
		// IOException, which the outer catch handles.
		try (InputStream content = new ByteArrayInputStream(this.opf)) {
			try {
				XMLEventReader reader = ParseStaxXml.read(content);
				
				try {
					return new MetaInfo(reader);
				} catch (XMLStreamException ex) {
					throw new RuntimeException("Can't parse the Metadata information!", ex);
				} finally {
					// The reader is closed whether MetaInfo succeeds or throws; if close fails,
					// the built MetaInfo is discarded and a RuntimeException propagates.
					try {
						reader.close();
					} catch (XMLStreamException ex) {
						throw new RuntimeException(ex);
					}
				}
			} catch (XMLStreamException ex) {
				throw new RuntimeException("Can't read the XML file!", ex);
			}
			
		} catch (IOException ex) {
			throw new RuntimeException("Can't open the package document file!", ex);
		}
	}
	
	@Override
	public Resources manifest() {
		try (InputStream content = new ByteArrayInputStream(this.opf)) {
			try {
				XMLEventReader reader = ParseStaxXml.read(content);
				
				Resources resources = new Resources(this.path);
				try {
					while (reader.hasNext()) {
						XMLEvent event = reader.peek();
						// Each item start tag in the document becomes an ItemResource, in document
						// order; nextEvent consumes it, so the next() below moves past the event
						// after it.
						if (event.isStartElement() && isItem(event.asStartElement().getName().getLocalPart())) {
							event = reader.nextEvent();
							
							resources.add(new ItemResource(this.path, event));
						}
						
						if (reader.hasNext()) reader.next();
					}
				} catch (XMLStreamException ex) {
					throw new RuntimeException("Can't parse the Manifest information!", ex);
				} finally {
					try {
						reader.close();
					} catch (XMLStreamException ex) {
						throw new RuntimeException(ex);
					}
				}
				
				return resources;
			} catch (XMLStreamException ex) {
				throw new RuntimeException("Can't read the XML file!", ex);
			}
			
		} catch (IOException ex) {
			throw new RuntimeException("Can't open the package document file!", ex);
		}
	}
	
	@Override
	public Navigation spine() {
		// The manifest is parsed again here and passed along with the raw OPF bytes.
		return new DocumentNavigation(this.ePub, this.manifest(), this.opf);
	}
	
	@Override
	public Components guide() {
		Components result = null;
		Resources rscs = this.manifest();

		// At first, look for the "nav" document
		Iterator<Resource> resources = rscs.iterator();
		// Only the first resource with the nav property is used; the loop breaks after it.
		while (resources.hasNext()) {
			Resource resource = resources.next();
			
			// Only resources whose space-separated properties hold "nav" qualify.
			if (!resource.property().isPresent() || !Arrays.asList(resource.property().get().split("\\s+")).contains("nav"))
				continue;
			
			try {
				// Example: properties "nav scripted" split into nav and scripted and qualify,
				// while "navigation" does not. The nav document is loaded from the EPUB file and
				// parsed for landmarks.
				byte[] navResource = new EpubContentBinary(this.ePub, resource.path()).load();
				result = new Landmarks(this.path).compose(navResource);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
			
			break;
		}
		
		// Falls back to the OPF guide when no resource has the nav property, or when Landmarks
		// returns null.
		if (result == null)
			result = new GuideAccess(this.path).compose(this.opf);
		
		return result;
	}
	
//============================================================================//
	
	private boolean isItem(String element) {
		return "item".equals(element);
	}

//============================================================================//
	
}
