package org.melririo.core.spec.access.entity;

/**
 * One entry of the landmarks or of the guide: its type, title and path.
 */
public final class Component {
    //the kind of this entry, e.g. "toc" or "bodymatter"
    private final String type;
    //the title of this entry
    private final String title;
    //the location of the resource this entry points to
    private final String path;

    /**
     * Ctor.
     * @param type The kind of the entry.
     * @param title The title of the entry.
     * @param path The location of the resource.
     */
    public Component(final String type, final String title, final String path) {
        this.type = type;
        this.title = title;
        this.path = path;
    }

    /**
     * The kind of this entry.
     * @return The type.
     */
    public String type() {
        return this.type;
    }

    /**
     * The title of this entry.
     * @return The title.
     */
    public String title() {
        return this.title;
    }

    /**
     * The location of the resource.
     * @return The path.
     */
    public String path() {
        return this.path;
    }
}
