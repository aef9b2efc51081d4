/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectAccess, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaProjectAccess {

    com.quarilix.template.repository.NdPromProject getPromProject();
}
