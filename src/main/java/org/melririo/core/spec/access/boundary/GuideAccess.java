package org.melririo.core.spec.access.boundary;

import java.io.ByteArrayInputStream;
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
 * Reads the references of the guide in the OPF document.
 * @see <a href="http://idpf.org/epub/20/spec/OPF_2.0.1_draft.htm#Section2.6">Guide</a>
 */
public final class GuideAccess {
    //to provide absolute path for each of the resource
    private final Path location;

    /**
     * Ctor.
     * @param root The "directory" where the OPF document resides.
     */
    public GuideAccess(final String root) {
        this.location = new AbsolutePath(root);
    }

    /**
     * Composes the guide of the OPF document.
     * @param opf The OPF document.
     * @return The references, empty if there is no guide.
     */
    public Components compose(final byte[] opf) {
        final Components result = new Components();
        try {
            final XMLEventReader reader = ParseStaxXml.read(new ByteArrayInputStream(opf));
            while(reader.hasNext()) {
                final XMLEvent event = reader.nextEvent();
                if(event.isStartElement() &&
                    "reference".equals(event.asStartElement().getName().getLocalPart())) {
                    final Map<String, String> attributes = ParseStaxXml.elementAttributes(event);
                    result.add(
                        new Component(
                            attributes.get("type"),
                            attributes.get("title"),
                            this.location.compose(attributes.get("href"))
                        )
                    );
                }
            }
        } catch (final XMLStreamException ex) {
            // XML errors are rethrown unchecked, as compose declares none.
            throw new RuntimeException(ex);
        }
        return result;
    }
}
