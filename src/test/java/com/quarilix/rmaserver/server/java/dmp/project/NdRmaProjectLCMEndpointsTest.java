package com.quarilix.rmaserver.server.java.dmp.project;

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
 * The project lifecycle endpoints as the Jersey application serves them.
 */
public class NdRmaProjectLCMEndpointsTest {

    @TempDir
    static Path dir;

    static NdDMPRestTestHost host;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("DMP_DATA_DIR", new File(dir.toFile(), "data").getPath());
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Pricing", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        host = new NdDMPRestTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("DMP_DATA_DIR");
    }

    @Test
    public void readsTheLifecycleStateOfTheProjects() throws Exception {
        String answer = host.send("GET", "/blaze/projects-lifecycle/", null, null);
        assertTrue(answer.startsWith("200") && answer.contains("\"projectLifecycleInfos\""), answer);
    }

    @Test
    public void refusesToStageAProjectItDoesNotKnow() throws Exception {
        String answer = host.send("PUT", "/blaze/projects-lifecycle/staging", "application/json",
            "[{\"projectId\":\"no-such-project\",\"action\":\"ADD\"}]");
        assertTrue(answer.startsWith("400") && answer.contains("no-such-project"), answer);
    }

    @Test
    public void refusesToSubmitWhenTheUserHasNoLifecycleRole() throws Exception {
        // on the platform, a user without a configurer or admin role may not submit
        System.setProperty("com.quarilix.dmp.enabled", "true");
        try {
            String answer = host.send("POST", "/blaze/projects-lifecycle/?async=false", "application/json",
                "{\"lifeCycleActionRequest\":{\"action\":\"SUBMITTED\",\"comments\":\"ready\"}}");
            assertTrue(answer.startsWith("403"), answer);
        } finally {
            System.clearProperty("com.quarilix.dmp.enabled");
        }
    }
}
