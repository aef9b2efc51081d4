package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The platform endpoints of the component (pull, asset check-out), as the Jersey application
 * serves them.
 */
public class NdAdvisorRmaStandardDMPEndpointsTest {

    @TempDir
    static Path dir;

    static NdDMPRestTestHost host;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("DMP_DATA_DIR", new File(dir.toFile(), "data").getPath());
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
        System.clearProperty("DMP_DATA_DIR");
    }

    @Test
    public void pullsTheComponentRevision() throws Exception {
        assertEquals("200 PullSuccessful", host.send("POST", "/dmp/pull", "application/json",
            "{\"prototypeChanges\":false,\"configurationChanges\":false,\"rollback\":false}"));
    }

    @Test
    public void refusesAPullRequestWithoutItsChangeFlags() throws Exception {
        String answer = host.send("POST", "/dmp/pre_pull", "application/json", "{\"rollback\":true}", "text/plain");
        assertTrue(answer.startsWith("500") && answer.contains("prototypeChanges"), answer);
    }

    @Test
    public void refusesToCheckOutTheAssetOfAnUnknownFunction() throws Exception {
        String answer = host.send("POST", "/blazeAdvisor/assets/no-such-function/checkout", "application/json", "{}");
        assertTrue(answer.startsWith("500") && answer.contains("no-such-function"), answer);
    }
}
