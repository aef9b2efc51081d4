/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRulesetTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaRulesetTemplate extends NdRmaTemplate {

    default NdRmaInstance generateRulesetInstance(NdRmaDirectory folder, String instanceName) throws NdRMAException {
        return generateInstance(folder, instanceName);
    }
}
