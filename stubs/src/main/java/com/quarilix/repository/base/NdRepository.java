/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepository, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryConfig;
public class NdRepository {

    private NdRepositoryConnection repositoryConnection;

    private final NdRepositoryConfig repositoryConfig = new NdRepositoryConfig();

    public NdRepositoryConnection getRepositoryConnection() {
        return repositoryConnection;
    }

    public void setRepositoryConnection(NdRepositoryConnection connection) {
        this.repositoryConnection = connection;
    }

    public NdRepositoryConfig getRepositoryConfig() {
        return repositoryConfig;
    }
}
