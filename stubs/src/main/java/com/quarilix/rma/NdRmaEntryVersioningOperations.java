/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryVersioningOperations, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaEntryVersioningOperations {

    NdRmaEntry checkIn(String comment) throws NdRMAException;

    void checkOut() throws NdRMAException;

    void cancelCheckOut() throws NdRMAException;

    NdRmaEntry update() throws NdRMAException;

    /** The entry as it was at a version; an unversioned repository keeps no versions. */
    default NdRmaEntry getVersion(String versionId) throws NdRMAException {
        throw new NdRMAException("Version " + versionId + " is not kept: the repository is not version controlled.");
    }

    default NdRmaEntry promote() throws NdRMAException {
        throw new NdRMAException("The repository is not version controlled.");
    }
}
