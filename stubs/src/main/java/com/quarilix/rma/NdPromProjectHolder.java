/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdPromProjectHolder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdPromProjectHolder {

    com.quarilix.template.repository.NdPromProject getPromProject();
}
