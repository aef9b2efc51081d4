/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaPromProjectProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaPromProjectProvider {

    com.quarilix.template.repository.NdPromProject getPromProject();
}
