package org.melririo.core.spec.cover.boundary;

import java.io.IOException;
import java.util.Optional;

/**
 * Book cover interface that provides location of the cover file.
 * Note: it can be implemented in different ways depending on the
 * file that contains the information of the image included in the
 * EPUB file.
 * @see <a href="http://idpf.org/epub/30/spec/epub30-publications.html#sec-cover-image-mediatype">Cover</a>
 */
public interface Cover {
    /**
     * Provides the cover image location.
     * @return An absolute path to the cover image.
     * @throws IOException If an I/O error occurs reading from the stream.
     */
    Optional<String> path() throws IOException;
}
