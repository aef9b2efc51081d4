/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRepositoryVersioningOperations, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaRepositoryVersioningOperations {

    /** Brings the repository up to date; allowOverwrite lets remote content replace local changes. */
    void update(boolean allowOverwrite) throws NdRMAException;

    /** Brings the entries at the locations up to date: the whole repository is updated. */
    default void update(com.quarilix.repository.naming.NdLocation[] locations, boolean updateWhenInvalid) throws NdRMAException {
        update(updateWhenInvalid);
    }
}
