/*
 * Stand-in for the platform SDK type com.quarilix.repository.file.NdFileRepositoryConnection, which is not available to this build.
 * A plain stand-in: a connection to a repository kept in a folder on disk.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.util.NdClassLoadingContext;

public class NdFileRepositoryConnection extends NdWorkspaceConnection {

    private String repositoryFolder;
    private NdClassLoadingContext classLoadingContext;

    public String getRepositoryFolder() {
        return repositoryFolder;
    }

    public void setRepositoryFolder(String repositoryFolder) {
        this.repositoryFolder = repositoryFolder;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }
}
