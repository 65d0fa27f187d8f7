/*
 * Contract for reading one package rendition of an EPUB: its cover, metadata, manifest resources,
 * spine navigation and guide landmarks. PackageRendition implements it over raw OPF bytes.
 */
package org.melririo.core.spec.rendition.boundary;

import org.melririo.core.spec.access.control.Components;
import org.melririo.core.spec.cover.boundary.Cover;
import org.melririo.core.spec.metadata.boundary.EpubInfo;
import org.melririo.core.spec.navigation.boundary.Navigation;
import org.melririo.core.spec.resource.control.Resources;

public interface Rendition {

//============================================================================//	

	Cover cover();
	
	EpubInfo metadata();

	Resources manifest();
	
	Navigation spine();
	
	Components guide();
	
//============================================================================//
	
}
