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

    /**
     * A workspace connection from connection properties, the keys of a connection file (see
     * NdRepositoryConnectionLoader): with "repositoryFolder", a connection to that folder repository; the name is
     * "repositoryName" (else "name"); every other key becomes a connection argument.
     */
    public static NdWorkspaceConnection newWorkspaceConnection(Hashtable properties) {
        Object folder = properties.get("repositoryFolder");
        NdWorkspaceConnection connection;
        if (folder != null) {
            connection = new com.quarilix.repository.file.NdFileRepositoryConnection();
            ((com.quarilix.repository.file.NdFileRepositoryConnection) connection).setRepositoryFolder(String.valueOf(folder));
        } else {
            connection = new NdWorkspaceConnection();
        }
        Object name = properties.get("repositoryName") != null ? properties.get("repositoryName") : properties.get("name");
        connection.setRepositoryName(name == null ? null : String.valueOf(name));
        for (Object key : properties.keySet()) {
            if (key.equals("user")) {
                connection.setUser(String.valueOf(properties.get(key)));
            } else if (key.equals("password")) {
                connection.setPassword(String.valueOf(properties.get(key)));
            } else if (!key.equals("repositoryFolder") && !key.equals("repositoryName") && !key.equals("name")) {
                connection.getConnectionArgs().put(key, properties.get(key));
            }
        }
        return connection;
    }
}
