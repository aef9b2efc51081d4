/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationContentElement, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationContentElement extends NdContentElement {

    private final NdInstantiationElement instantiationElement;

    public NdInstantiationContentElement(NdContentElement parent, NdInstantiationElement instantiationElement) {
        super(parent);
        this.instantiationElement = instantiationElement;
    }

    /** The instance element this content was generated from. */
    public NdInstantiationElement getInstantiationElement() {
        return instantiationElement;
    }
}
