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
 * The projects endpoints as the Jersey application serves them.
 */
public class NdRmaProjectEndpointsTest {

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
    public void listsTheProjectsOfTheComponent() throws Exception {
        String list = host.send("GET", "/blaze/projects/", null, null);
        assertTrue(list.startsWith("200") && list.contains("\"decisionModelerProjectInfos\":[]"), list);
    }

    @Test
    public void answersNotFoundForAnUnknownProject() throws Exception {
        String answer = host.send("GET", "/blaze/projects/no-such-project", null, null);
        assertTrue(answer.startsWith("404") && answer.contains("no-such-project"), answer);
    }
}
