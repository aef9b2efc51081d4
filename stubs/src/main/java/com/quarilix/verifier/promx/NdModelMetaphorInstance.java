/*
 * Stand-in for the platform SDK type com.quarilix.verifier.promx.NdModelMetaphorInstance, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.verifier.promx;

public class NdModelMetaphorInstance {

    private final Object implementation;

    public NdModelMetaphorInstance(Object implementation) {
        this.implementation = implementation;
    }

    /** The content the metaphor instance is built on. */
    public Object getImplementation() {
        return implementation;
    }
}
