/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdProject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;

public interface NdProject {

    default NdPromProject getProjectItem() {
        return null;
    }
}
