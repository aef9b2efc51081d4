/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryVersionResultSet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionResultSet {

    private final String currentVersionId;

    private final String workingVersionId;

    private final String creationUserId;

    private final int versionStatus;

    private final boolean locallyDeleted;

    public NdRepositoryVersionResultSet(String currentVersionId, String workingVersionId, String creationUserId, int versionStatus, boolean locallyDeleted) {
        this.currentVersionId = currentVersionId;
        this.workingVersionId = workingVersionId;
        this.creationUserId = creationUserId;
        this.versionStatus = versionStatus;
        this.locallyDeleted = locallyDeleted;
    }

    public String getCurrentVersionId() {
        return currentVersionId;
    }

    public String getWorkingVersionId() {
        return workingVersionId;
    }

    public String getCreationUserId() {
        return creationUserId;
    }

    public int getVersionStatus() {
        return versionStatus;
    }

    public boolean isLocallyDeleted() {
        return locallyDeleted;
    }
}
