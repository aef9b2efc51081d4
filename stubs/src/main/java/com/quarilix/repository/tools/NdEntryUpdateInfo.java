/*
 * Stand-in for the platform SDK type com.quarilix.repository.tools.NdEntryUpdateInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.tools;

public class NdEntryUpdateInfo {
    private final int updateState;
    private final com.quarilix.repository.naming.NdLocation location;
    private final Exception wrappedException;

    /** What happened to the entry at the location (0 updated, 1 merged, 2 added, 3 and 4 skipped, 5 deleted). */
    public NdEntryUpdateInfo(int updateState, com.quarilix.repository.naming.NdLocation location, Exception wrappedException) {
        this.updateState = updateState;
        this.location = location;
        this.wrappedException = wrappedException;
    }

    public int getUpdateState() {
        return updateState;
    }

    public com.quarilix.repository.naming.NdLocation getLocation() {
        return location;
    }

    public Exception getWrappedException() {
        return wrappedException;
    }
}
