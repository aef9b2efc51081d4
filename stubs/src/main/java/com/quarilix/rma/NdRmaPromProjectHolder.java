/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaPromProjectHolder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaPromProjectHolder {

    com.quarilix.template.repository.NdPromProject getPromProject();
}
