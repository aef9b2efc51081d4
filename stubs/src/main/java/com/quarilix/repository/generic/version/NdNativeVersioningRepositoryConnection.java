/*
 * Stand-in for the platform SDK type com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.generic.version;

public class NdNativeVersioningRepositoryConnection extends com.quarilix.repository.base.NdVersioningRepositoryConnection {

    private com.quarilix.repository.base.NdRepositoryConnection repositoryConnection;

    public com.quarilix.repository.base.NdRepositoryConnection getRepositoryConnection() {
        return repositoryConnection;
    }

    /** The file repository this versioning connection keeps its versions in. */
    public void setRepositoryConnection(com.quarilix.repository.file.NdFileRepositoryConnection connection) {
        this.repositoryConnection = connection;
    }
}
