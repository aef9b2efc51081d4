/*
 * Stand-in for the platform SDK type com.quarilix.repository.config.NdRepositoryVersionManagerConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdVersioningRepositoryConnection;
public class NdRepositoryVersionManagerConfig {

    private NdVersioningRepositoryConnection versioningRepositoryConnection;

    public NdVersioningRepositoryConnection getVersioningRepositoryConnection() {
        return versioningRepositoryConnection;
    }

    public void setVersioningRepositoryConnection(NdVersioningRepositoryConnection connection) {
        this.versioningRepositoryConnection = connection;
    }
}
