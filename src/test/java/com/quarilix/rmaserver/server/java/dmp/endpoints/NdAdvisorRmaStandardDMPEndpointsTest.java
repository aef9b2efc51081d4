package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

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
    public void pullsTheComponentRevision() throws Exception {
        assertEquals("200 PullSuccessful", host.send("POST", "/rest/dmp/pull", "application/json",
            "{\"prototypeChanges\":false,\"configurationChanges\":false,\"rollback\":false}"));
    }

    @Test
    public void refusesAPullRequestWithoutItsChangeFlags() throws Exception {
        String answer = host.send("POST", "/rest/dmp/pre_pull", "application/json", "{\"rollback\":true}", "text/plain");
        assertTrue(answer.startsWith("500") && answer.contains("prototypeChanges"), answer);
    }

    @Test
    public void refusesToCheckOutTheAssetOfAnUnknownFunction() throws Exception {
        String answer = host.send("POST", "/rest/blazeAdvisor/assets/no-such-function/checkout", "application/json", "{}");
        assertTrue(answer.startsWith("500") && answer.contains("no-such-function"), answer);
    }
}
