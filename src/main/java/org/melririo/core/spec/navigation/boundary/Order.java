/*
 * Contract for a reading order given as References in sequence; SpineOrder builds it from itemref
 * elements.
 */
package org.melririo.core.spec.navigation.boundary;

import org.melririo.core.spec.navigation.control.References;

public interface Order {

//============================================================================//	

	References resources();
	
//============================================================================//
	
}
