/*
 * Stand-in for the platform SDK type com.quarilix.rma.RmaProject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface RmaProject {

    com.quarilix.template.repository.NdPromProject getPromProject();

    NdRmaRepository getRepository();
}
