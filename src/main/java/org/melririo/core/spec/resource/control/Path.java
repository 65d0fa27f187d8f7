package org.melririo.core.spec.resource.control;

/**
 * <h1>Resource Path</h1>
 * <p>
 * Compose resources' paths against a root path.
 * </p>
 */
public interface Path {
    /**
     * Compose resource's relative path with the root path and
     * return the composed path.
     */
    String compose(final String relative);
}
