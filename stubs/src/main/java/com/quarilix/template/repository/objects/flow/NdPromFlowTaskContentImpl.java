/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.flow.NdPromFlowTaskContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.flow;

public class NdPromFlowTaskContentImpl extends com.quarilix.template.repository.objects.NdPromEntity {

    private final String name;

    public NdPromFlowTaskContentImpl(com.quarilix.template.repository.NdPromItem item, String name) {
        super(item, null);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private com.quarilix.template.repository.objects.NdPromTextContent ruleflowNameContent;

    /** The name of the ruleflow the task runs, when it runs one. */
    public com.quarilix.template.repository.objects.NdPromTextContent getRuleflowNameContent() {
        return ruleflowNameContent;
    }

    public void setRuleflowNameContent(com.quarilix.template.repository.objects.NdPromTextContent ruleflowNameContent) {
        this.ruleflowNameContent = ruleflowNameContent;
    }
}
