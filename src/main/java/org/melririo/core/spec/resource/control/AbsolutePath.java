/*
 * Joins a resource reference onto a fixed root string with one slash between them.
 */
package org.melririo.core.spec.resource.control;

public final class AbsolutePath implements Path {
    private final String root;

    public AbsolutePath(final String root) {
        this.root = root;
    }

    @Override
    public String compose(final String path) {
        StringBuilder result = new StringBuilder(this.root);

        // With root "OPS", "../img/a.png" becomes "OPS/img/a.png". Only the first segment is
        // dropped, so "../../a" becomes "OPS/../a".
        if (path.startsWith("..")) {
            // Drop everything up to and including the first "/"
            result.append("/").append(path.substring(path.indexOf("/") + 1));
        } else if (path.startsWith("/")) {
            // The path's own leading slash serves as the separator: "/a.xhtml" gives
            // "OPS/a.xhtml".
            result.append(path);
        } else {
            result.append("/").append(path);
        }

        return result.toString();
    }
}
