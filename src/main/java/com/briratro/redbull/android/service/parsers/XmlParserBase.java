package com.briratro.redbull.android.service.parsers;

import org.xml.sax.Attributes;

/**
 * Common XML parser functionality
 *
 */
public abstract class XmlParserBase {

    /**
     * Retrieves an attribute value from an element.
     *
     * @param name Unqualified attribute name
     * @param attributes SAX attributes collection
     * @return Attribute value, or null if attribute not found
     */
    protected static String getAttributeValue(String name,
                                              Attributes attributes) {
        // Compares only the local name, so any namespace or prefix is ignored. The first matching
        // attribute is returned.
        for (int i = 0; i < attributes.getLength(); ++i) {
            if (name.equals(attributes.getLocalName(i))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }
}
