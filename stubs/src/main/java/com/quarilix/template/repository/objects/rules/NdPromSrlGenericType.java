/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlGenericType, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlGenericType extends NdPromSrlGenericTypeContent {

    private final String typeName;

    public NdPromSrlGenericType(String typeName) {
        this.typeName = typeName;
    }

    public String toString() {
        return typeName;
    }
}
