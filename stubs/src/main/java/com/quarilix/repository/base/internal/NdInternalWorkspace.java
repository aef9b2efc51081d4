/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.internal.NdInternalWorkspace, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base.internal;

public class NdInternalWorkspace extends com.quarilix.repository.base.NdWorkspace {

    private final NdWorkspaceMetadataManager versioningMetadataManager = new NdWorkspaceMetadataManager(System.currentTimeMillis());

    private final NdLightweightProjectManager lightweightProjectManager = new NdLightweightProjectManager();

    private final NdWorkspaceMetadataManager metadataManager = new NdWorkspaceMetadataManager(System.currentTimeMillis());

    public NdWorkspaceMetadataManager getMetadataManager() {
        return metadataManager;
    }

    public NdWorkspaceMetadataManager getVersioningMetadataManager() {
        return versioningMetadataManager;
    }

    public NdLightweightProjectManager getLightweightProjectManager() throws com.quarilix.repository.base.NdRepositoryException {
        return lightweightProjectManager;
    }
}
