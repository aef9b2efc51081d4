/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.flow;

public class NdPromFlowRuleflowContentImpl extends com.quarilix.template.repository.objects.NdPromEntity {

    private final String name;

    public NdPromFlowRuleflowContentImpl(com.quarilix.template.repository.NdPromItem item, String name) {
        super(item, null);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
