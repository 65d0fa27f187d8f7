/*
 * One table-of-contents entry: a title, a resolved path, and child entries in the order they are
 * added, as NcxContents.composeContent does in document order.
 */
package org.melririo.core.spec.navigation.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class Content {

	private final String title;
	private final String path;
	private final List<Content> subContents;
	
//============================================================================//	

	public Content(String title, String path) {
		this.title = title;
		this.path = path;
		
		this.subContents = new ArrayList<>();
	}

//============================================================================//
	
	public String title() {
		return this.title;
	}
	
	public String path() {
		return this.path;
	}
	
	public void addSubContent(Content content) {
		this.subContents.add(content);
	}
	
	/**
	 * An empty Optional marks a leaf. Otherwise the internal list itself is returned, so changes
	 * made through it alter this entry.
	 */
	public Optional<List<Content>> subContents() {
		Optional<List<Content>> result;
		
		if (this.subContents.isEmpty())
			result = Optional.empty();
		else
			result = Optional.of(this.subContents);
		
		return result;
	}

//============================================================================//
	
}
