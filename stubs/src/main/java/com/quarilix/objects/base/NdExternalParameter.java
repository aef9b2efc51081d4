/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalParameter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalParameter {

    private final String name;
    private final Object type;

    public NdExternalParameter(String name, Object type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object getType() {
        return type;
    }
}
