/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaSubInstanceFile, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaSubInstanceFile extends NdRmaInstanceFile {
}
