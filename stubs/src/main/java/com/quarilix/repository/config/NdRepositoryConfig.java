/*
 * Stand-in for the configuration of a repository that the platform SDK's NdRepository.getRepositoryConfig() answers
 * (its type is not named by this project). Plain stand-in: the repository's version manager configuration, if any.
 */
package com.quarilix.repository.config;

public class NdRepositoryConfig {

    private NdRepositoryVersionManagerConfig repositoryVersionManagerConfig;

    public NdRepositoryVersionManagerConfig getRepositoryVersionManagerConfig() {
        return repositoryVersionManagerConfig;
    }

    public void setRepositoryVersionManagerConfig(NdRepositoryVersionManagerConfig config) {
        this.repositoryVersionManagerConfig = config;
    }
}
