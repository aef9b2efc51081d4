/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdContentElement, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdContentElement {

    private final NdContentElement parent;

    public NdContentElement(NdContentElement parent) {
        this.parent = parent;
    }

    /** The element this one is part of; null at the top. */
    public NdContentElement getParent() {
        return parent;
    }
}
