/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaInternalProject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;

public interface NdRmaInternalProject {

    default NdPromProject getInternalPromProject() {
        return null;
    }
}
