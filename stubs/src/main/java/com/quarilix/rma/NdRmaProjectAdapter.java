/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectAdapter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaProjectAdapter {

    com.quarilix.template.repository.NdPromProject getRulesProject();

    com.quarilix.template.repository.NdPromProject getPromRulesProject();

    com.quarilix.template.repository.NdRomProject getRomProject();
}
