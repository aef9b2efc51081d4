/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalPropertyFixedValueConstraint, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalPropertyFixedValueConstraint {

    private final Object fixedValue;

    public NdExternalPropertyFixedValueConstraint(Object fixedValue) {
        this.fixedValue = fixedValue;
    }

    public Object getFixedValue() {
        return fixedValue;
    }
}
