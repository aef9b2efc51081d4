/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.flow;

public class NdPromFlowAssignmentContentImpl extends NdPromFlowLoopContentImpl {

    public NdPromFlowAssignmentContentImpl(NdPromFlowLoopContentImpl parent) {
        super(parent);
    }
}
