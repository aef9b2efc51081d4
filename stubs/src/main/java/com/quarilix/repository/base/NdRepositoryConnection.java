/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryConnection, which is not available to this build.
 * A plain stand-in: it keeps the user, password and connection arguments of a repository connection.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

import java.util.Hashtable;

public class NdRepositoryConnection {

    private final Hashtable connectionArgs = new Hashtable();
    private String user;
    private String password;

    public Hashtable getConnectionArgs() {
        return connectionArgs;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private Object credentials;

    public Object getCredentials() {
        return credentials;
    }

    public void setCredentials(Object credentials) {
        this.credentials = credentials;
    }

    private String repositoryName;

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }
}
