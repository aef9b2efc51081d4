/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaDecisionModelTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaDecisionModelTemplate extends NdRmaTemplate {

    default NdRmaInstance generateDecisionModelInstance(NdRmaDirectory folder, String instanceName) throws NdRMAException {
        return generateInstance(folder, instanceName);
    }
}
