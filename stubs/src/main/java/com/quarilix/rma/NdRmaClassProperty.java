/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaClassProperty, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaClassProperty {

    private final String name;

    private final String type;

    public NdRmaClassProperty(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
