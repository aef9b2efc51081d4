/*
 * Stand-in for the platform SDK type com.quarilix.rma.RmaProjectAdapter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface RmaProjectAdapter {

    com.quarilix.template.repository.NdPromProject getPromProject();
}
