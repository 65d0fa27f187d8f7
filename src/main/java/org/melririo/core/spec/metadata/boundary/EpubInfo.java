package org.melririo.core.spec.metadata.boundary;

import java.time.Instant;

/**
 * Represents basic information of the EPUB file.
 * Note: it can be implemented in different ways depending on the
 * file that contains the information about the EPUB file.
 */
public interface EpubInfo {
    /**
     * Provides the EPUB specification version.
     * @return Double value of the specification (i.e.: 3.0)
     */
    Double version();
    
    /**
     * Provides a timestamped identifier as the unique identifier and
     * date information when that particular file was changed.
     * @return A released identifier.
     */
    String releaseIdentifier();
    
    /**
     * Provides the unique identifier of the book.
     * @return The unique identifier.
     */
    String uniqueIdentifier();
    
    /**
     * Provides the title of the EPUB file.
     * @return A book title.
     */
    String title();
    
    /**
     * Provides a language of the EPUB.
     * @return The language code.
     */
    String language();
    
    /**
     * Provides a modification details of the EPUB.
     * @return To which moment in time the EPUB file was last modified.
     */
    Instant lastModified();
}
