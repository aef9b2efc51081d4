/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaPromProjectConnection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaPromProjectConnection {

    com.quarilix.template.repository.NdPromProject getPromProject();
}
