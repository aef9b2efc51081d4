/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdSourceInfo, which is not available to this build.
 * A plain stand-in: where a piece of an instance comes from (a repository location and a path in it).
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdSourceInfo {

    private final com.quarilix.repository.naming.NdLocation repositoryLocation;
    private final String path;

    public NdSourceInfo(com.quarilix.repository.naming.NdLocation repositoryLocation, String path) {
        this.repositoryLocation = repositoryLocation;
        this.path = path;
    }

    public com.quarilix.repository.naming.NdLocation getRepositoryLocation() {
        return repositoryLocation;
    }

    public String getPath() {
        return path;
    }
}
