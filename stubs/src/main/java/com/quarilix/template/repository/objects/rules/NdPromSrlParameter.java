/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlParameter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlParameter {

    private NdPromSrlGenericType srlGenericType;

    public NdPromSrlGenericType getSrlGenericType() {
        return srlGenericType;
    }

    private String name;

    public NdPromSrlParameter() {
    }

    public NdPromSrlParameter(String name, NdPromSrlGenericType type) {
        this.name = name;
        this.srlGenericType = type;
    }

    public String getName() {
        return name;
    }
}
