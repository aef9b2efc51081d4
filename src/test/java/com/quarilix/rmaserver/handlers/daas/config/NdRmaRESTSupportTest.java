package com.quarilix.rmaserver.handlers.daas.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.NdDaasTestHost;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The REST support as the REST endpoints call it: the signed-in user's RMA session, switched to
 * the project the endpoint names.
 */
public class NdRmaRESTSupportTest {

    @TempDir
    static Path dir;

    static NdDaasTestHost host;
    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Pricing", null, false);
        repository.createProject("Claims", null, false);
        session = new NdRmaSession();
        session.setRepository(repository);
        host = new NdDaasTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String get(String query) throws Exception {
        Object[] answer = host.send("GET", "/restEndpoint?" + query, null, null);
        return answer[0] + " " + new String((byte[]) answer[1], "UTF-8");
    }

    @Test
    public void switchesTheSessionToTheProjectAnEndpointNames() throws Exception {
        assertEquals("200 /Pricing", get("project=/Pricing"));
        assertEquals("200 /Claims", get("project=/Claims&refresh=true"));
        assertEquals("/Claims", session.getProject().getLocation().toString());
    }

    @Test
    public void refusesAProjectThatIsNotInTheRepository() throws Exception {
        String answer = get("project=/Missing");
        assertTrue(answer.startsWith("500"), answer);
    }
}
