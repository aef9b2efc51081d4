/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryVersionHistory, which is not available to this build.
 * A plain stand-in: one version of an entry, as it was recorded.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionHistory {

    private final String versionId;
    private final String userId;
    private final java.util.Date timestamp;
    private final String comment;
    private final com.quarilix.repository.naming.NdLocation location;
    private final boolean deleted;

    public NdRepositoryVersionHistory(String versionId, String userId, java.util.Date timestamp, String comment,
                                      com.quarilix.repository.naming.NdLocation location, boolean deleted) {
        this.versionId = versionId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.comment = comment;
        this.location = location;
        this.deleted = deleted;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getUserId() {
        return userId;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public String getComment() {
        return comment;
    }

    public com.quarilix.repository.naming.NdLocation getLocation() {
        return location;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
