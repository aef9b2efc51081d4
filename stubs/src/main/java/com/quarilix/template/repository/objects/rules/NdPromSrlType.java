/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlType, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlType extends NdPromSrlGenericType {

    public NdPromSrlType(String name) {
        super(name);
    }

    public String getName() {
        return toString();
    }
}
