package org.melririo.core.spec.resource.boundary;

import java.util.Optional;

/**
 * <h1>Resource</h1>
 * Basic abstraction of a resource on the manifest, including the resource
 * location, name, kind (media type), and the property.
 */
public interface Resource {
    /**
     * Resource's name, the ID attribute.
     */
    String name();

    /**
     * Resource's path.
     */
    String path();

    /**
     * Resource's media type (MIME type).
     */
    String mediaType();

    /**
     * Some resource are required to describe particular functionality
     * for this publication, such as a cover, navigation, or a remote resource.
     */
    Optional<String> property();
}
