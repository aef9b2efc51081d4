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
        // the platform home, in this test's folder
        System.setProperty("DMP_HOME", dir.resolve("home").toString());
        host = NdActionsTestHost.rest(dir, NdActionsTestHost.session(dir, true));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("DMP_HOME");
    }

    @Test
    public void pullsTheComponentRevision() throws Exception {
        assertEquals("200 Pull completed successfully.", host.send("POST", "/rest/dmp/pull", "application/json",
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

    @Test
    public void refusesACommitWithNothingDeployed() throws Exception {
        // a repository holding one project, and the connection file of the web application naming it
        NdActionsTestHost.session(dir, true, "Pricing");
        java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/webapp/WEB-INF/rma-config/ProjectConfiguration.xml"),
            NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config/ProjectConfiguration.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        java.nio.file.Path connections = java.nio.file.Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("connections"));
        java.nio.file.Files.write(connections.resolve("repository.properties"),
            ("repositoryFolder=" + dir.resolve("repository").toString().replace("\\", "/")).getBytes());
        String answer = host.send("POST", "/rest/dmp/commit", "application/json", "{}", "text/plain");
        assertTrue(answer.startsWith("412"), answer);
    }

    @Test
    public void answersTheDecisionStatusTheCommitWroteInTheComponentHome() throws Exception {
        java.io.File status = com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonConstants.DECISION_STATUS_FILE;
        // in the component home, the platform home: not under a "null" folder
        assertTrue(status.isAbsolute(), status.getPath());
        status.getParentFile().mkdirs();
        java.nio.file.Files.write(status.toPath(), "{\"decisions\":[\"Pricing\"]}".getBytes());
        try {
            String answer = host.send("GET", "/rest/dmp/decisionstatus", null, null, "application/json");
            assertEquals("200 {\"decisions\":[\"Pricing\"]}", answer);
        } finally {
            status.delete();
        }
    }
}
