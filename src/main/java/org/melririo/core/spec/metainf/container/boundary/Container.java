package org.melririo.core.spec.metainf.container.boundary;

import java.util.List;

/**
 * This interface provides information about the files from
 * the EPUB archive that demonstrate the structure of the
 * plain text documents that belong to it.
 * 
 * Because can be more than one file, the generic approach prefer
 * the collection interface instead just a string.
 * 
 * Implementation can be simple or complex depending on a 
 * file(s) that describes the structure of the EPUB archive.
 */
public interface Container {
    /**
     * Full paths where Open Packaging Format (OPF) files are located
     * unzipped along with other related EPUB content.
     * @return A list of the file paths in the EPUB ZIP file.
     */
    List<String> opfLocations();
}
