/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRomBackedProject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaRomBackedProject {

    /** The rule repository project behind this project. */
    com.quarilix.template.repository.NdPromProject getRomProject();
}
