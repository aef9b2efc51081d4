/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdContentSection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdContentSection {
    private final String text;
    private final NdInstantiationElement element;

    /** A template's section text, resolved for an element. */
    public NdContentSection(String text, NdInstantiationElement element) {
        this.text = text;
        this.element = element;
    }

    public String getText() {
        return text;
    }

    public NdInstantiationElement getElement() {
        return element;
    }
}
