/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaBomFile, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaBomFile extends NdRmaEditableFile {

    /** Without version control no BOM file is new to the repository. */
    default boolean isNew() {
        return false;
    }
}
