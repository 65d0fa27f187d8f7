package org.melririo.core.spec.navigation.boundary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import javax.xml.stream.XMLStreamException;

import org.melririo.core.io.read.control.EpubContentBinary;
import org.melririo.core.spec.navigation.control.Contents;
import org.melririo.core.spec.resource.boundary.Resource;
import org.melririo.core.spec.resource.control.Resources;
import org.melririo.core.xml.boundary.ParseStaxXml;

/**
 * The concrete decorator for this particular point of view i.e.
 * the default navigation applied on the document related to
 * the EPUB book that is going to be parsed.
 */
public final class DocumentNavigation implements Navigation {
    //plain OPF document
    private final byte[] opf;
    //collection of the resources
    private final Resources resources;
    //pointer of the EPUB ZIP location
    private final File ePub;
    
    /**
     * Ctor.
     * @param ePub EPUB ZIP file pointer.
     * @param resources EPUB resources.
     * @param opf The plain OPF document.
     */
    public DocumentNavigation(
        final File ePub, final Resources resources, final byte[] opf
    ) {
        this.resources = resources;
        this.ePub = ePub;
        this.opf = opf;
    }
    
    @Override
    public Order order() {
        // Closing a ByteArrayInputStream has no effect, so the reader handed to SpineOrder stays
        // readable after this block.
        try(final InputStream content = new ByteArrayInputStream(this.opf)) {
            return new SpineOrder(
                this.resources,
                ParseStaxXml.read(content)
            );
        } catch (final XMLStreamException ex) {
            // Both failures become unchecked because order declares no checked exception.
            throw new RuntimeException("Can't read the XML file!", ex);
        } catch (final IOException ex) {
            throw new RuntimeException("Can't open the package document file!", ex);
        }
    }
    
    @Override
    public Optional<Contents> toc() {
        final Iterator<Resource> rscIterator = this.resources.iterator();
        Optional<Contents> result = Optional.empty();
        // The first resource, in the order the resources iterate, that is either a nav document or
        // an NCX file decides. An NCX listed before the nav document is used even if both exist.
        while(rscIterator.hasNext()) {
            final Resource resource = rscIterator.next();
            // The space-separated properties must hold nav.
            if(resource.property().isPresent() &&
                Arrays.asList(resource.property().get().split("\\s+")).contains("nav")) {
                byte[] navToC;
                try {
                    navToC = new EpubContentBinary(
                        this.ePub, resource.path()
                    ).load();
                    // ofNullable is used because NavContents returns null when no toc navigation
                    // is found; the loop still stops here.
                    result = Optional.ofNullable(
                        new NavContents(this.resources.root()).compose(navToC)
                    );
                } catch (final IOException ex) {
                    throw new RuntimeException(ex);
                }
                break;
            } else if(this.isNcxMime(resource.mediaType())) {
                byte[] ncxToC;
                try {
                    ncxToC = new EpubContentBinary(
                        this.ePub, resource.path()
                    ).load();
                    result = Optional.ofNullable(
                        new NcxContents(this.resources.root()).compose(ncxToC)
                    );
                } catch (final IOException ex) {
                    throw new RuntimeException(ex);
                }
                break;
            }
        }
        // The result is empty when no resource is a nav document or an NCX file.
        return result;
    }
    
    /**
     * Is this a NCX xml packaged file?
     * @param mime Provided mime type for the resource.
     * @return True if YES, false otherwise.
     */
    private boolean isNcxMime(final String mime) {
        return "application/x-dtbncx+xml".equals(mime);
    }
}
