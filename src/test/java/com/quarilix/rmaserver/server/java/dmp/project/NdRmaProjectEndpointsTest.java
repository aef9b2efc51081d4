package com.quarilix.rmaserver.server.java.dmp.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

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

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = NdActionsTestHost.rest(dir, NdActionsTestHost.session(dir, true));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void listsTheProjectsOfTheComponent() throws Exception {
        String list = host.send("GET", "/rest/blaze/projects/", null, null);
        assertTrue(list.startsWith("200") && list.contains("\"decisionModelerProjectInfos\":[]"), list);
    }

    @Test
    public void answersNotFoundForAnUnknownProject() throws Exception {
        String answer = host.send("GET", "/rest/blaze/projects/no-such-project", null, null);
        assertTrue(answer.startsWith("404") && answer.contains("no-such-project"), answer);
    }
}
