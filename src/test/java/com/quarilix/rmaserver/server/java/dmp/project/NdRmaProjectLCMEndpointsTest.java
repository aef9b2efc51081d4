/*
 * Serves the project lifecycle endpoints on one session over the project Pricing. Tests read the
 * lifecycle state, stage an unknown project, and submit in platform mode without a lifecycle role,
 * expecting success, 400 and 403.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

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

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // One host for the class, built on a session over Pricing.
        host = NdActionsTestHost.rest(dir, NdActionsTestHost.session(dir, true, "Pricing"));
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops the host once all tests have run.
        host.stop();
    }

    @Test
    public void readsTheLifecycleStateOfTheProjects() throws Exception {
        String answer = host.send("GET", "/rest/blaze/projects-lifecycle/", null, null);
        // The answer holds the projectLifecycleInfos field.
        assertTrue(answer.startsWith("200") && answer.contains("\"projectLifecycleInfos\""), answer);
    }

    @Test
    public void refusesToStageAProjectItDoesNotKnow() throws Exception {
        // Stages a project id the session does not know.
        String answer = host.send("PUT", "/rest/blaze/projects-lifecycle/staging", "application/json",
            "[{\"projectId\":\"no-such-project\",\"action\":\"ADD\"}]");
        // Refused with 400, and the message names the id.
        assertTrue(answer.startsWith("400") && answer.contains("no-such-project"), answer);
    }

    @Test
    public void refusesToSubmitWhenTheUserHasNoLifecycleRole() throws Exception {
        // on the platform, a user without a configurer or admin role may not submit
        System.setProperty("com.quarilix.dmp.enabled", "true");
        // Platform mode is on only inside this block; finally clears it.
        try {
            // No DMP_USER_ROLES is set, so the user has no configurer or admin role.
            String answer = host.send("POST", "/rest/blaze/projects-lifecycle/?async=false", "application/json",
                "{\"lifeCycleActionRequest\":{\"action\":\"SUBMITTED\",\"comments\":\"ready\"}}");
            // Refused with 403.
            assertTrue(answer.startsWith("403"), answer);
        } finally {
            System.clearProperty("com.quarilix.dmp.enabled");
        }
    }
}
