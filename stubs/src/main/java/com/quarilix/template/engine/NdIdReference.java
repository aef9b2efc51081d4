/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdIdReference, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdIdReference {

    private final String id;

    public NdIdReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
