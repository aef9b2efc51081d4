/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdGuidReference, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdGuidReference {
    private final String guid;

    public NdGuidReference(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    public String toString() {
        return guid;
    }
}
