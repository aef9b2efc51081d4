/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiation, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiation extends NdStructuredInstance {

    public void disableEventBroadcast() {
    }

    public void enableEventBroadcast() {
    }

    public NdInstantiation() {
    }

    public NdInstantiation(String name) {
        super(name);
    }
}
