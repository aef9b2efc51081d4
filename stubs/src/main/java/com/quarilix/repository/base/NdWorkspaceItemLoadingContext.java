/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspaceItemLoadingContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;
public class NdWorkspaceItemLoadingContext {

    private final NdWorkspace workspace;

    private final NdLocation location;

    private final String versionId;

    public NdWorkspaceItemLoadingContext(NdWorkspace workspace, NdLocation location, String versionId, boolean readOnly) {
        this.workspace = workspace;
        this.location = location;
        this.versionId = versionId;
    }

    public String getVersionId() {
        return versionId;
    }
}
