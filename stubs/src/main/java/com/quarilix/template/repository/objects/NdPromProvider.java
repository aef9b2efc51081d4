/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

public class NdPromProvider extends NdPromTemplate {
    private String[] allowedInstantiationValues;
    private int type;

    /** The schema type of the provider's values, as it was given. */
    public int getType() {
        return type;
    }

    public String[] getAllowedInstantiationValues() {
        return allowedInstantiationValues;
    }
}
