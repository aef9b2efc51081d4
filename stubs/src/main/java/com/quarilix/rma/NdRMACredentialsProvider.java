/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRMACredentialsProvider, which is not available to this build.
 * A plain stand-in: it keeps the user and password given to it; a file repository needs none, another
 * repository needs both.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRMACredentialsProvider {

    private final boolean fileRepository;
    private String user;
    private String password;

    public NdRMACredentialsProvider(boolean fileRepository) {
        this.fileRepository = fileRepository;
    }

    public boolean isUserRequired() {
        return !fileRepository && user == null;
    }

    public boolean isPasswordRequired() {
        return !fileRepository && password == null;
    }

    public boolean isCredentialsRequired() {
        return isUserRequired() || isPasswordRequired();
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRequestingAdminCredentials() {
        return false;
    }

    public boolean isRequestingWorkspaceCredentials() {
        return isCredentialsRequired();
    }

    public String getRequestCredentialsPrompt() {
        return isCredentialsRequired() ? "User name and password of the repository" : null;
    }
}
