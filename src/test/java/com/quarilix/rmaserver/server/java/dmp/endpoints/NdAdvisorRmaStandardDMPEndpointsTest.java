/*
 * Exercises the component's pull, pre-pull, checkout, commit, service-status and decision-status
 * endpoints on a REST host over one shared session. start() saves each platform setting's current
 * value and points it at a folder under the test directory. It then writes the deployment-jars
 * list and gives the session a context root and a file storage folder. The commit test needs a
 * deployed rule service and the design environment, and undeploys afterwards. stop() restores
 * every setting to its earlier value or clears it.
 */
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

    static String home;

    /** The platform settings the start gives (folders here), with their values before. */
    static final String[] SETTINGS = { "DMP_HOME", "home", "RMA_DEPLOY_DIR", "deployments", "DMP_DEPLOY_DIR", "deployments",
        "DMP_ROOT_DIR", "repo", "ADVISOR_PROJECT_JARS_DIR", "data/DMP-INF/projectJars", "DMP_COMPONENT_CONFIG_ENABLED", null };
    /**
     * One earlier value per pair, at index i / 2.
     */
    static final String[] before = new String[SETTINGS.length / 2];

    @BeforeAll
    static void start() throws Exception {
        // the platform home, and the deployment settings
        for (int i = 0; i < SETTINGS.length; i += 2) {
            before[i / 2] = System.getProperty(SETTINGS[i]);
            // For example, ("DMP_HOME", "home") becomes dir/home, and
            // ("DMP_COMPONENT_CONFIG_ENABLED", null) becomes "true".
            System.setProperty(SETTINGS[i], SETTINGS[i + 1] == null ? "true" : dir.resolve(SETTINGS[i + 1]).toString());
        }
        NdActionsTestHost.write(dir.resolve("data").toFile(), "DMP-INF/deploymentJars/bkmdeploymentjars.json", "{\"basic\": [], \"basicXml\": []}");
        com.quarilix.rma.NdRmaSession session = NdActionsTestHost.session(dir, true);
        // the file storage the preferences name, under the application
        session.getSessionProperties().setApplicationContextRoot(dir.toString());
        session.getSessionProperties().setFileStorageLocation(dir.resolve("storage").toString());
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        for (int i = 0; i < SETTINGS.length; i += 2) {
            // A property that had no value before is cleared rather than set, so it ends as it
            // started.
            if (before[i / 2] == null)
                System.clearProperty(SETTINGS[i]);
            else
                System.setProperty(SETTINGS[i], before[i / 2]);
        }
    }

    @Test
    public void pullsTheComponentRevision() throws Exception {
        // A pull with all three change flags false reports success.
        assertEquals("200 Pull completed successfully.", host.send("POST", "/rest/dmp/pull", "application/json",
            "{\"prototypeChanges\":false,\"configurationChanges\":false,\"rollback\":false}"));
    }

    @Test
    public void refusesAPullRequestWithoutItsChangeFlags() throws Exception {
        // The body lacks prototypeChanges, so the 500 answer names that missing flag.
        String answer = host.send("POST", "/rest/dmp/pre_pull", "application/json", "{\"rollback\":true}", "text/plain");
        assertTrue(answer.startsWith("500") && answer.contains("prototypeChanges"), answer);
    }

    @Test
    public void refusesToCheckOutTheAssetOfAnUnknownFunction() throws Exception {
        // An unknown function name comes back in a 500 answer.
        String answer = host.send("POST", "/rest/blazeAdvisor/assets/no-such-function/checkout", "application/json", "{}");
        assertTrue(answer.startsWith("500") && answer.contains("no-such-function"), answer);
    }

    @Test
    public void commitsOnceTheRuleServiceIsDeployedAndAnswersItsStatus() throws Exception {
        // a repository holding the Decision Executor (the platform's id) with its rule service, and the connection
        // file of the web application naming it
        NdActionsTestHost.write(dir.resolve("repository").toFile(),
            "Decision Executor/project.properties", "displayName=Decision Executor\nattribute.guid=6FPvfOPuKE32HeInL1wRFhGjBbS\n",
            "Decision Executor/Services/Quote.rsd", "name=Quote\nentryPoint.0=quote|quote|Decision|Applicant\nentryPoint.1=rate|rate|Rate|Applicant\n",
            "Decision Executor/Services/Deploy.dd", "deploymentEnvironment=Dev\n", "Decision Executor/Services/System.sd", "vendor=Tomcat\n");
        // The project configuration is copied from the real webapp source over the host's copy.
        java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/webapp/WEB-INF/rma-config/ProjectConfiguration.xml"),
            NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config/ProjectConfiguration.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        java.nio.file.Path connections = java.nio.file.Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("connections"));
        java.nio.file.Files.write(connections.resolve("repository.properties"),
            ("repositoryFolder=" + dir.resolve("repository").toString().replace("\\", "/")).getBytes());
        // Before any deployment the commit is refused with 412 because the service is not ready
        // for commit.
        String answer = host.send("POST", "/rest/dmp/commit", "application/json", "{}", "text/plain");
        assertTrue(answer.startsWith("412") && answer.contains("must be ready for commit"), answer);
        answer = host.act("deployRuleService", null, "selected_project_path", "/Decision Executor");
        // The deployment uses the project's guid attribute as its display name.
        assertTrue(answer.contains("<displayName>6FPvfOPuKE32HeInL1wRFhGjBbS</displayName>"), answer);
        // the commit writes the decision status in the design environment (as the start sets it)
        System.setProperty("DMP_ENVIRONMENT", "design");
        try {
            // With the service deployed and the design environment set, the commit returns 200
            // with an empty body.
            assertEquals("200 ", host.send("POST", "/rest/dmp/commit", "application/json", "{}", "text/plain"));
            answer = host.send("GET", "/rest/blaze/dm/service-status", null, null, "application/vnd.com.fico.blaze.v1_0+json");
            assertTrue(answer.startsWith("200") && answer.contains("\"readyForCommit\" : true")
                && answer.contains("\"projectName\" : \"Decision Executor\""), answer);
        } finally {
            System.clearProperty("DMP_ENVIRONMENT");
            // Undeploying in finally leaves no deployed service for later tests, even when an
            // assertion fails.
            host.act("undeployRuleService", null, "selected_project_path", "/Decision Executor");
        }
    }

    @Test
    public void answersTheDecisionStatusTheCommitWroteInTheComponentHome() throws Exception {
        // A static File that must be absolute, so that it resolves under the platform home.
        java.io.File status = com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonConstants.DECISION_STATUS_FILE;
        // in the component home, the platform home: not under a "null" folder
        assertTrue(status.isAbsolute(), status.getPath());
        // Its folders may not exist yet, so they are created before writing.
        status.getParentFile().mkdirs();
        java.nio.file.Files.write(status.toPath(), "{\"decisions\":[\"Pricing\"]}".getBytes());
        try {
            String answer = host.send("GET", "/rest/dmp/decisionstatus", null, null, "application/json");
            // The endpoint returns the file's JSON as it is, after the status code.
            assertEquals("200 {\"decisions\":[\"Pricing\"]}", answer);
        } finally {
            // Deleted in finally so no later test finds a stale status file.
            status.delete();
        }
    }
}
