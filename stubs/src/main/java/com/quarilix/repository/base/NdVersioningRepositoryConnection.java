/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdVersioningRepositoryConnection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdVersioningRepositoryConnection {

    private String repositoryName;

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }
}
