/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaBusinessTermSetTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaBusinessTermSetTemplate extends NdRmaTemplate {

    default NdRmaInstance generateBusinessTermSetInstance(NdRmaDirectory folder, String instanceName) throws NdRMAException {
        return generateInstance(folder, instanceName);
    }
}
