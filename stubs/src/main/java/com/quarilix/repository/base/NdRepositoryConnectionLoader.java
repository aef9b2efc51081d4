/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryConnectionLoader, which is not available to this build.
 * A plain stand-in: it reads a connection file written as Java properties: "repositoryFolder" (the folder of a
 * file repository), optional "repositoryName", "user", "password"; every other key becomes a connection argument.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.quarilix.repository.file.NdFileRepositoryConnection;

public class NdRepositoryConnectionLoader {

    private static final NdRepositoryConnectionLoader defaultLoader = new NdRepositoryConnectionLoader();

    public static NdRepositoryConnectionLoader getDefaultConnectionLoader() {
        return defaultLoader;
    }

    public NdRepositoryConnection load(InputStream is) throws NdRepositoryException {
        if (is == null) {
            throw new NdRepositoryException("No repository connection file.");
        }
        Properties p = new Properties();
        try {
            p.load(is);
        } catch (IOException e) {
            throw new NdRepositoryException(e);
        }
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        for (String key : p.stringPropertyNames()) {
            String value = p.getProperty(key);
            if (key.equals("repositoryFolder")) {
                connection.setRepositoryFolder(value);
            } else if (key.equals("repositoryName")) {
                connection.setRepositoryName(value);
            } else if (key.equals("user")) {
                connection.setUser(value);
            } else if (key.equals("password")) {
                connection.setPassword(value);
            } else {
                connection.getConnectionArgs().put(key, value);
            }
        }
        return connection;
    }
}
