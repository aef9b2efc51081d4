/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdTemplateProject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdTemplateProject {

    default com.quarilix.template.repository.NdPromProject getTemplateEnvironment() {
        return null;
    }
}
