/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomConnectionManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomConnectionManager {

    private final com.quarilix.repository.base.NdWorkspaceConnection connection;

    private NdRomConnectionContext connectionContext;

    public NdRomConnectionManager(com.quarilix.repository.base.NdWorkspaceConnection connection) {
        this.connection = connection;
    }

    /** Connecting needs a repository of the connection's kind; none is available to this stand-in. */
    public void connect(int attempts) throws NdRomConnectionException {
        throw new NdRomConnectionException("Cannot connect to repository " + connection.getRepositoryName());
    }

    public void connect() throws NdRomConnectionException {
        connect(1);
    }

    public NdRomConnectionContext getConnectionContext() {
        return connectionContext;
    }

    private com.quarilix.repository.base.NdCredentialsProvider credentialsProvider;

    public void setCredentialsProvider(com.quarilix.repository.base.NdCredentialsProvider provider) {
        this.credentialsProvider = provider;
    }
}
