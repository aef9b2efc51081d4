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
}
