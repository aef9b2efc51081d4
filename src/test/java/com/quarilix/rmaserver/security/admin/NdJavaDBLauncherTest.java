/*
 * Starts a database server through the launcher factory on a free port, writes through a JDBC
 * connection, stops it and checks that it no longer answers. The database file location comes from
 * the hsql.database system property, which is set before the launcher starts. A second test holds
 * a port open with a server socket and expects the launcher to refuse it.
 */
package com.quarilix.rmaserver.security.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.util.NdWrappedRuntimeException;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** NdJavaDBLauncher starts an HSQLDB server on a port and stops it; a port in use is refused. */
class NdJavaDBLauncherTest {

    @Test
    void startsServesAndStopsTheDatabase() throws Exception {
        Path dir = Files.createTempDirectory("rma-launcher");
        // The server stores its files under this base name, so after stopping, a blaze.script file
        // is expected in the temp folder.
        System.setProperty("hsql.database", dir.resolve("blaze").toString());
        String port = String.valueOf(NdTestDatabase.freePort());
        String url = "jdbc:hsqldb:hsql://localhost:" + port + "/blaze";
        NdDBLauncher launcher = NdDBLauncherFactory.launchDB();

        // The port is passed as a string and read back unchanged from getDBPort.
        assertTrue(launcher.startDB(port));
        assertEquals(port, launcher.getDBPort());
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            connection.createStatement().execute("CREATE TABLE T (X INT)");
        }
        launcher.stopDB();

        assertFalse(launcher.isDBRunning());
        // After stopDB the same URL no longer connects, so getConnection throws instead of
        // returning.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "SA", "").close());
        assertTrue(Files.exists(dir.resolve("blaze.script")));
    }

    @Test
    void refusesAPortInUse() throws Exception {
        // Port 0 lets the system pick a free port. Keeping the socket open in try-with-resources
        // holds that port busy while startDB tries to use it.
        try (ServerSocket taken = new ServerSocket(0)) {
            String port = String.valueOf(taken.getLocalPort());
            NdWrappedRuntimeException refused = assertThrows(NdWrappedRuntimeException.class,
                    () -> new NdJavaDBLauncher().startDB(port));
            assertTrue(refused.getMessage().contains("The database port " + port + " is not valid or is already in use."),
                    refused.getMessage());
        }
    }
}
