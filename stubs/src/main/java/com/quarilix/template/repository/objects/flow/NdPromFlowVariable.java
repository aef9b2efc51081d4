/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.flow.NdPromFlowVariable, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.flow;

public class NdPromFlowVariable {

    private final com.quarilix.template.repository.objects.rules.NdPromSrlParameter flowType;

    public NdPromFlowVariable(com.quarilix.template.repository.objects.rules.NdPromSrlParameter flowType) {
        this.flowType = flowType;
    }

    /** The variable's declaration: its name and type. */
    public com.quarilix.template.repository.objects.rules.NdPromSrlParameter getFlowType() {
        return flowType;
    }
}
