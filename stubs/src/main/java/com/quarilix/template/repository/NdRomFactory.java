/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

import java.util.Hashtable;
import com.quarilix.repository.base.NdWorkspaceConnection;
public class NdRomFactory {

    public static com.quarilix.template.repository.admin.NdRomAdmin newNdRomAdmin() {
        return new com.quarilix.template.repository.admin.NdRomAdmin();
    }

    public static NdRomConnectionManager newRepositoryConnectionManager(NdWorkspaceConnection connection) {
        return new NdRomConnectionManager(connection);
    }

    /** A workspace connection from connection properties (name, user, password). */
    public static NdWorkspaceConnection newWorkspaceConnection(Hashtable properties) {
        NdWorkspaceConnection connection = new NdWorkspaceConnection();
        Object name = properties.get("name");
        connection.setRepositoryName(name == null ? null : String.valueOf(name));
        return connection;
    }
}
