/*
 * Ordered, mutable list of top-level Content entries with a title, filled by NcxContents and
 * iterated by callers. The title is fixed per instance, so renaming goes through title(String).
 * That call makes a new Contents holding the same entry objects.
 */
package org.melririo.core.spec.navigation.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.melririo.core.spec.navigation.entity.Content;

public final class Contents implements Iterable<Content> {

	private final Collection<Content> contents;
	private final String title;

//============================================================================//
	
	public Contents() {
		// Used by NcxContents when the document has no docTitle text.
		this("Table of Content");
	}
	
	public Contents(String title) {
		this.contents = new ArrayList<>();
		this.title = title;
	}

//============================================================================//	
	
	public Contents title(String ttl) {
		Contents result = new Contents(ttl);
		result.append(this.contents);
		return result;
	}
	
	public String title() {
		return this.title;
	}
	
	/**
	 * Entries are buffered first, so appending a Contents to itself doubles its entries instead of
	 * throwing ConcurrentModificationException while its own list is iterated.
	 */
	public void append(Iterable<Content> ctns) {
		Collection<Content> temp = new ArrayList<>();
		for (Content content : ctns) {
			temp.add(content);
		}
		this.contents.addAll(temp);
	}
	
	public void add(Content ctn) {
		this.contents.add(ctn);
	}
	
	/**
	 * Content does not override equals, so only this exact object is removed, and only its first
	 * occurrence.
	 */
	public void remove(Content ctn) {
		this.contents.remove(ctn);
	}
	
	public int size() {
		return this.contents.size();
	}
	
	@Override
	public Iterator<Content> iterator() {
		return this.contents.iterator();
	}
	
//============================================================================//

}
