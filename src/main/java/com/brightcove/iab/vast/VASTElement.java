package com.brightcove.iab.vast;

import java.util.Map;

/**
 * A free-form element of a creative extension: its name, attributes and content, which is "", the
 * element's text, or a List of child VASTElements.
 */
public class VASTElement {

    private final String name;
    private final Map<String, String> attributes;
    private final Object content;

    public VASTElement(String name, Map<String, String> attributes, Object content) {
        this.name = name;
        this.attributes = attributes;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public Object getContent() {
        return content;
    }
}
