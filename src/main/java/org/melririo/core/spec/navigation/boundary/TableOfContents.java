/*
 * Contract for turning the raw bytes of a navigation file into a Contents tree; NcxContents does
 * this for NCX documents.
 */
package org.melririo.core.spec.navigation.boundary;

import java.io.IOException;

import org.melririo.core.spec.navigation.control.Contents;

public interface TableOfContents {

//============================================================================//	

	Contents compose(byte[] file) throws IOException;
	
//============================================================================//
	
}
