package org.melririo.core.io.read.control;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the bytes of one entry of the EPUB ZIP file.
 */
public final class EpubContentBinary {
    //pointer of the EPUB ZIP location
    private final File ePub;
    //entry's path within the EPUB ZIP
    private final String path;

    /**
     * Ctor.
     * @param ePub EPUB ZIP file pointer.
     * @param path Path of the entry, as composed by AbsolutePath.
     */
    public EpubContentBinary(final File ePub, final String path) {
        this.ePub = ePub;
        this.path = path;
    }

    /**
     * Loads the entry.
     * @return The entry's bytes.
     * @throws IOException If the EPUB can't be read or has no such entry.
     */
    public byte[] load() throws IOException {
        try(final ZipFile zip = new ZipFile(this.ePub)) {
            // A package document at the ZIP's root composes paths beginning with "/"
            final ZipEntry entry = zip.getEntry(
                this.path.startsWith("/") ? this.path.substring(1) : this.path
            );
            if(entry == null) {
                throw new IOException(
                    String.format("Can't find %s in the EPUB file!", this.path)
                );
            }
            try(final InputStream stream = zip.getInputStream(entry)) {
                return stream.readAllBytes();
            }
        }
    }
}
