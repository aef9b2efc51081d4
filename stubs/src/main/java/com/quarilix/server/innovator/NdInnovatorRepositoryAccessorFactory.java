/*
 * Stand-in for the platform SDK type com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdWorkspaceConnection;
public class NdInnovatorRepositoryAccessorFactory {

    private NdWorkspaceConnection workspaceConnection;

    public void setWorkspaceConnection(NdWorkspaceConnection connection) {
        this.workspaceConnection = connection;
    }

    public NdWorkspaceConnection getWorkspaceConnection() {
        return workspaceConnection;
    }

    /** 1 (online) once a workspace connection is set, 0 (offline) before. */
    public int getRepositoryConnectionMode() {
        return workspaceConnection != null ? 1 : 0;
    }

    /** 1 (read-write): the stand-in restricts no access. */
    public int getRepositoryAccessMode() {
        return 1;
    }
}
