/*
 * Ordered, mutable list of ResourceReference entries that SpineOrder fills in spine order; it
 * works like Contents, without a title.
 */
package org.melririo.core.spec.navigation.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.melririo.core.spec.navigation.entity.ResourceReference;

public final class References implements Iterable<ResourceReference> {

	private final Collection<ResourceReference> references;
	
//============================================================================//
	
	public References() {
		this.references = new ArrayList<>();
	}
	
//============================================================================//
	
	public void append(Iterable<ResourceReference> refs) {
		// Buffering first lets a References be appended to itself without iterating a list while
		// adding to it.
		Collection<ResourceReference> temp = new ArrayList<>();
		for (ResourceReference reference : refs) {
			temp.add(reference);
		}
		this.references.addAll(temp);
	}
	
	public void add(ResourceReference ref) {
		this.references.add(ref);
	}
	
	/**
	 * ResourceReference does not override equals, so only the same object is removed, and only its
	 * first occurrence.
	 */
	public void remove(ResourceReference ref) {
		this.references.remove(ref);
	}
	
	public int size() {
		return this.references.size();
	}
	
	@Override
	public Iterator<ResourceReference> iterator() {
		// The iterator runs over the live list, so removing through it changes this collection.
		return this.references.iterator();
	}

//============================================================================//
	
}
