/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaInstanceFile, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaInstanceFile extends NdRmaEditableFile {

    void setDisplayName(String displayName) throws NdRMAException;
}
