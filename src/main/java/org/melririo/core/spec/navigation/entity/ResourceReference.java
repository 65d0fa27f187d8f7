/*
 * Pairs a spine resource with its linear flag, which SpineOrder sets from the itemref's linear
 * attribute and isVisible exposes; both values are fixed at construction.
 */
package org.melririo.core.spec.navigation.entity;

import org.melririo.core.spec.resource.boundary.Resource;

public final class ResourceReference {

	private final boolean linear;
	private final Resource resource;
	
//============================================================================//	

	public ResourceReference(Resource resource) {
		// Without an explicit flag, the reference counts as linear, as the itemref's default is "yes".
		this(true, resource);
	}
	
	public ResourceReference(boolean linear, Resource resource) {
		this.linear = linear;
		this.resource = resource;
	}
	
//============================================================================//
	
	public boolean isVisible() {
		return this.linear;
	}
	
	public Resource resource() {
		return this.resource;
	}

//============================================================================//	
	
}
