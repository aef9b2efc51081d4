/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdMetaphorNode, which is not available to this build.
 * A plain stand-in: a node of an instance edited by a metaphor; it keeps the metaphor
 * type, its size and the attributes set on it.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import java.util.HashMap;
import java.util.Map;

public class NdMetaphorNode extends NdAbstractInstanceNodeImpl {

    private int metaphorType;
    private String width;
    private String height;
    private final Map<String, String> attributes = new HashMap<String, String>();

    public NdMetaphorNode() {
    }

    public NdMetaphorNode(String name, String path, String instanceSectionName, int metaphorType) {
        super(name, path, instanceSectionName);
        this.metaphorType = metaphorType;
    }

    public int getMetaphorType() {
        return metaphorType;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public void setSize(String width, String height) {
        this.width = width;
        this.height = height;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
