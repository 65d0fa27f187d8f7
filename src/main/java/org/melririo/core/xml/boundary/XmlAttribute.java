package org.melririo.core.xml.boundary;

import java.util.Map;

/**
 * <h1>XML Attribute</h1>
 * <p>
 *     Attribute(s) on particular XML element.
 * </p>
 */
public interface XmlAttribute {
    /**
     * Attribute values of one element, as a name-to-value map.
     */
    Map<String, String> attributes();
}
