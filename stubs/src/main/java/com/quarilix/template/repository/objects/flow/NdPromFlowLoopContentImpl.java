/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.flow.NdPromFlowLoopContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.flow;

public class NdPromFlowLoopContentImpl {

    private final NdPromFlowLoopContentImpl parent;

    /** A flow block inside the given one (null at the top). */
    public NdPromFlowLoopContentImpl(NdPromFlowLoopContentImpl parent) {
        this.parent = parent;
    }

    public NdPromFlowLoopContentImpl getParent() {
        return parent;
    }
}
