/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlVariable, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlVariable {

    private final String name;
    private final NdPromSrlGenericType srlGenericType;
    private final NdPromSrlInitialValue initialValue;

    public NdPromSrlVariable(String name, NdPromSrlGenericType type, NdPromSrlInitialValue initialValue) {
        this.name = name;
        this.srlGenericType = type;
        this.initialValue = initialValue;
    }

    public String getName() {
        return name;
    }

    public NdPromSrlGenericType getSrlGenericType() {
        return srlGenericType;
    }

    public NdPromSrlInitialValue getSrlInitialValue() {
        return initialValue;
    }
}
