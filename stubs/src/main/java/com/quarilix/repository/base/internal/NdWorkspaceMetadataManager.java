/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.internal.NdWorkspaceMetadataManager, which is not available to this build.
 * A plain stand-in: the workspace metadata it is given, here the time it last changed.
 */
package com.quarilix.repository.base.internal;

public class NdWorkspaceMetadataManager {

    private final long timestamp;

    public NdWorkspaceMetadataManager(long timestamp) {
        this.timestamp = timestamp;
    }

    /** When the workspace metadata last changed. */
    public long getTimestamp() {
        return timestamp;
    }
}
