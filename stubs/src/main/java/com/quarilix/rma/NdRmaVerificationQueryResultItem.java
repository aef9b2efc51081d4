/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaVerificationQueryResultItem, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaVerificationQueryResultItem extends NdRmaQueryResultItem {

    com.quarilix.verifier.NdVerificationMessage getVerificationMessage();
}
