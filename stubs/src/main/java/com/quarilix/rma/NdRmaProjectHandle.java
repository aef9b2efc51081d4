/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectHandle, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaProjectHandle {

    com.quarilix.template.repository.NdPromProject getPromProject();

    /** The holder of the rule repository the project lives in: the errors met while loading it. */
    interface RomRepositoryHolder {
        com.quarilix.template.repository.NdRomException[] getErrors();
    }

    /** The holder of the rule repository the project lives in, or null. */
    RomRepositoryHolder getRomRepositoryHolder();
}
