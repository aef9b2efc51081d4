/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlInitialValue {

    private final String text;

    public NdPromSrlInitialValue(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
