/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectVersioningOperations, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaProjectVersioningOperations extends NdRmaEntryVersioningOperations {

    void setAutoUpdateEnabled(boolean enabled) throws NdRMAException;
}
