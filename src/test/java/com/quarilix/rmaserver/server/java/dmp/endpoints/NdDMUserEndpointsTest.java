package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.java.dmp.NdDMPRestTestHost;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The users endpoints of the component on the platform, as the Jersey application serves them.
 */
public class NdDMUserEndpointsTest {

    @TempDir
    static Path dir;

    static NdDMPRestTestHost host;

    static final String INTERNAL = "application/vnd.com.fico.blaze.internal.v1_0+json";

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("com.quarilix.dmp.enabled", "true");
        System.setProperty("DMP_COMPONENT_USER_ROLES", "[{\"userName\":\"ann\",\"role\":\"ComponentAdmin\"}]");
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaSession session = new NdRmaSession();
        session.setRepository(new NdRmaRepository2(root, connection));
        host = new NdDMPRestTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("com.quarilix.dmp.enabled");
        System.clearProperty("DMP_COMPONENT_USER_ROLES");
    }

    @Test
    public void listsTheRolesOfTheComponentUsers() throws Exception {
        String answer = host.send("GET", "/blaze/dm/users?includeRoles=true", null, null, INTERNAL);
        assertTrue(answer.startsWith("200") && answer.contains("\"ann\"") && answer.contains("ComponentAdmin"), answer);
    }

    @Test
    public void refusesAClientThatDoesNotAcceptTheInternalType() throws Exception {
        String answer = host.send("GET", "/blaze/dm/users", null, null, "application/json");
        assertTrue(answer.startsWith("406"), answer);
    }
}
