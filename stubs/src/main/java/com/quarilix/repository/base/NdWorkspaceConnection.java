/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspaceConnection, which is not available to this build.
 * A plain stand-in: a named repository connection.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdWorkspaceConnection extends NdRepositoryConnection {

    private String repositoryName;

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    private NdCredentialsProvider credentialsProvider;

    public NdCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public void setCredentialsProvider(NdCredentialsProvider provider) {
        this.credentialsProvider = provider;
    }
}
