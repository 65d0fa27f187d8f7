package org.melririo.core.spec.access.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.melririo.core.spec.access.entity.Component;

/**
 * Implements the composite design pattern to keep together
 * a collection of the items for particular entry of the
 * landmarks.
 */
public final class Components implements Iterable<Component> {
    //a list of components for this landmark
    private final Collection<Component> components;
    //the title of this landmark
    private final String title;
    
    /**
     * Ctor.
     */
    public Components() {
        this("Landmarks");
    }
    
    /**
     * Ctor.
     * @param title The name of the components.
     */
    public Components(final String title) {
        this.components = new ArrayList<>();
        this.title = title;
    }
    
    /**
     * Data about this components.
     * @return String of the data.
     */
    public String title() {
        return this.title;
    }
    
    /**
     * Adds a collection of the components to this
     * collection.
     * @param cmpts Collection of components.
     */
    public void append(final Iterable<Component> cmpts) {
        // The items are copied out first so that appending this same collection to itself works;
        // adding to the list while its own iterator runs would throw
        // ConcurrentModificationException.
        final Collection<Component> temp = new ArrayList<>();
        for(Component component : cmpts) {
            temp.add(component);
        }
        this.components.addAll(temp);
    }
    
    /**
     * Adds a component to this list.
     * @param cmpt Component to add.
     */
    public void add(final Component cmpt) {
        this.components.add(cmpt);
    }
    
    /**
     * Removes a component from this list.
     * @param cmpt Component to remove.
     */
    public void remove(final Component cmpt) {
        // Only the first item equal to the argument is removed. An item not in the list leaves the
        // list unchanged.
        this.components.remove(cmpt);
    }
    
    /**
     * Provides the size of this list.
     * @return The size.
     */
    public int size() {
        return this.components.size();
    }
    
    @Override
    public Iterator<Component> iterator() {
        // The iterator walks the live list, so adding or removing through this object during
        // iteration makes its next call throw ConcurrentModificationException.
        return this.components.iterator();
    }
}
