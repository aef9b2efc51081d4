/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomConnectionManager, which is not available to this build.
 * Plain stand-in: connecting opens the folder repository the connection names (see
 * com.quarilix.rma.NdRmaRepositoryConnection); its connection context is that repository's.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomConnectionManager {

    private final com.quarilix.repository.base.NdWorkspaceConnection connection;

    private NdRomConnectionContext connectionContext;

    public NdRomConnectionManager(com.quarilix.repository.base.NdWorkspaceConnection connection) {
        this.connection = connection;
    }

    /** Connects to the folder repository of a file connection; any other connection, or a missing folder, is refused. */
    public void connect(int attempts) throws NdRomConnectionException {
        com.quarilix.rma.NdRmaRepositoryConnection repositoryConnection = new com.quarilix.rma.NdRmaRepositoryConnection();
        repositoryConnection.setRepositoryConnection(connection);
        try {
            connectionContext = repositoryConnection.connectToRepository(null).getRomConnectionContext();
        } catch (Exception e) {
            throw new NdRomConnectionException("Cannot connect to repository " + connection.getRepositoryName() + ": " + e.getMessage());
        }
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
