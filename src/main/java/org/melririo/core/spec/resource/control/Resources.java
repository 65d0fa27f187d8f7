/*
 * A growable, ordered list of Resource objects with a root string attached. Callers fill it with
 * add or append, drop entries with remove, and iterate it. The root is only stored and returned;
 * it is never applied to the entries.
 */
package org.melririo.core.spec.resource.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.melririo.core.spec.resource.boundary.Resource;

public final class Resources implements Iterable<Resource> {
    private final String root;
    private final Collection<Resource> resources;

    public Resources(final String root) {
        this.root = root;
        this.resources = new ArrayList<>();
    }

    public void append(final Iterable<Resource> rscs) {
        // Collects into a temporary list first, so if iterating rscs throws, this collection is
        // left unchanged.
        Collection<Resource> temp = new ArrayList<>();
        for (Resource resource : rscs) {
            temp.add(resource);
        }
        this.resources.addAll(temp);
    }

    public void add(final Resource rsc) {
        this.resources.add(rsc);
    }

    public void remove(final Resource rsc) {
        // Removes only the first entry that equals rsc. ItemResource keeps Object's equals, so for
        // it this means the same instance.
        this.resources.remove(rsc);
    }

    public int size() {
        return this.resources.size();
    }

    public String root() {
        return this.root;
    }

    @Override
    public Iterator<Resource> iterator() {
        // A live ArrayList iterator: calling add, append or remove during iteration makes the next
        // step throw ConcurrentModificationException.
        return this.resources.iterator();
    }
}
