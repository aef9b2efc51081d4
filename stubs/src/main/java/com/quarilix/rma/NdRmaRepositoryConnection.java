/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRepositoryConnection, which is not available to this build.
 * A plain stand-in: it keeps the connection settings a caller gives it and connects to a file repository:
 * the folder named by the NdFileRepositoryConnection (relative to the connection root when not absolute).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.io.File;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdLicenseException;
import com.quarilix.util.crypto.NdEncryptionManager;
import com.quarilix.web.NdHttpServletContext;

public class NdRmaRepositoryConnection {

    private NdRepositoryConnection repositoryConnection;
    private NdClassLoadingContext globalClassLoadingContext;
    private NdRMACredentialsProvider rmaCredentialsProvider;
    private NdEncryptionManager configuredEncryptionManager;
    private String rmaUserName;
    private String rmaPassword;
    private String defaultRmaUser;
    private String connectionRootDir;
    private String appContextRootDir;
    private String workspaceDir;
    private String workspaceBaseName;
    private String authorizationManagerClassName;
    private boolean authorizationEnabled;
    private boolean privateWorkspaceSupported;
    private boolean updateWorkspaceOnConnect = true;
    private boolean connectToCurrentWorkspaceForCurrentUser;

    public NdRepositoryConnection getRepositoryConnection() {
        return repositoryConnection;
    }

    public void setRepositoryConnection(NdRepositoryConnection repositoryConnection) {
        this.repositoryConnection = repositoryConnection;
    }

    public void setGlobalClassLoadingContext(NdClassLoadingContext globalClassLoadingContext) {
        this.globalClassLoadingContext = globalClassLoadingContext;
    }

    public NdRMACredentialsProvider getRmaCredentialsProvider() {
        return rmaCredentialsProvider;
    }

    public void setRmaCredentialsProvider(NdRMACredentialsProvider rmaCredentialsProvider) {
        this.rmaCredentialsProvider = rmaCredentialsProvider;
    }

    public void setConfiguredEncryptionManager(NdEncryptionManager encryptionManager) {
        this.configuredEncryptionManager = encryptionManager;
    }

    public String getRmaUserName() {
        return rmaUserName;
    }

    public void setRmaUserName(String rmaUserName) {
        this.rmaUserName = rmaUserName;
    }

    public void setRmaPassword(String rmaPassword) {
        this.rmaPassword = rmaPassword;
    }

    public String getDefaultRmaUser() {
        return defaultRmaUser;
    }

    public void setDefaultRmaUser(String defaultRmaUser) {
        this.defaultRmaUser = defaultRmaUser;
    }

    public void setConnectionRootDir(String connectionRootDir) {
        this.connectionRootDir = connectionRootDir;
    }

    public void setAppContextRootDir(String appContextRootDir) {
        this.appContextRootDir = appContextRootDir;
    }

    public void setWorkspaceDir(String workspaceDir) {
        this.workspaceDir = workspaceDir;
    }

    public void setWorkspaceBaseName(String workspaceBaseName) {
        this.workspaceBaseName = workspaceBaseName;
    }

    public void setAuthorizationManagerClassName(String authorizationManagerClassName) {
        this.authorizationManagerClassName = authorizationManagerClassName;
    }

    public void setAuthorizationEnabled(boolean authorizationEnabled) {
        this.authorizationEnabled = authorizationEnabled;
    }

    public boolean isPrivateWorkspaceSupported() {
        return privateWorkspaceSupported;
    }

    public void setPrivateWorkspaceSupported(boolean privateWorkspaceSupported) {
        this.privateWorkspaceSupported = privateWorkspaceSupported;
    }

    public void setUpdateWorkspaceOnConnect(boolean updateWorkspaceOnConnect) {
        this.updateWorkspaceOnConnect = updateWorkspaceOnConnect;
    }

    public boolean isConnectToCurrentWorkspaceForCurrentUser() {
        return connectToCurrentWorkspaceForCurrentUser;
    }

    public void setConnectToCurrentWorkspaceForCurrentUser(Boolean value) {
        this.connectToCurrentWorkspaceForCurrentUser = Boolean.TRUE.equals(value);
    }

    /**
     * Connects to the repository folder of the file connection. A connection of another kind, or a
     * folder that does not exist, is refused.
     */
    public NdRmaRepository connectToRepository(NdHttpServletContext context) throws NdRMAException, NdLicenseException {
        if (!(repositoryConnection instanceof NdFileRepositoryConnection)) {
            throw new NdRMAException("Only file repositories can be connected to.");
        }
        String folderName = ((NdFileRepositoryConnection) repositoryConnection).getRepositoryFolder();
        if (folderName == null) {
            throw new NdRMAException("The repository connection names no repository folder.");
        }
        File folder = new File(folderName);
        if (!folder.isAbsolute() && connectionRootDir != null) {
            folder = new File(connectionRootDir, folderName);
        }
        if (!folder.isDirectory()) {
            throw new NdRMAException("Repository folder not found: " + folder.getPath());
        }
        // the connection names the folder it connected to, for callers that read it back
        ((NdFileRepositoryConnection) repositoryConnection).setRepositoryFolder(folder.getAbsolutePath());
        return new NdRmaRepository2(folder, repositoryConnection);
    }
}
