package org.melririo.core.spec.navigation.boundary;

import java.util.Optional;

import org.melririo.core.spec.navigation.control.Contents;

/**
 * Provides the relations between the resources so that this basic compositional
 * characteristic can provide the navigation between the resources 
 * within the EPUB ZIP.
 */
public interface Navigation {
    /**
     * Provides the order for the resources.
     * @return Order based on the linear order attribute of the resource.
     */
    Order order();
    
    /**
     * Provides the Table of Contents (ToC) related to contents
     * described with the spine as the structural basis for the
     * EPUB file.
     * @return An iterable (i.e., List) with table of contents or Optional.empty().
     */
    Optional<Contents> toc();
}
