/*
 * Pairs a matched element with its attribute map from Doc.findAttributesOfTag, for lookup by name
 * or as a read-only view of the whole map.
 */
package com.altedor.tools;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DocAttributes {
    private Doc doc;
    private Map<String, List<String>> attributes;

    public DocAttributes(Doc forDoc, Map<String, List<String>> forAttributes) {
        this.doc = forDoc;
        this.attributes = forAttributes;
    }

    public Doc getDoc() {
        return this.doc;
    }

    /**
     * Null when the element has no attribute with this name.
     */
    public List<String> getAttribute(String name) {
        return this.attributes.get(name);
    }

    public Map<String, List<String>> getAllAttributes() {
        return Collections.unmodifiableMap(this.attributes);
    }
}
