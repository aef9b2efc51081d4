package com.quarilix.rmaserver.server.java.rest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.server.NdRulesetPushState;
import com.quarilix.rmaserver.server.java.dmp.NdAdvisorRmaDMPComponent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The REST application as web.xml starts it (NdAdvisorRmaDMPComponent at /rest), and the ruleset push state. */
class NdRmaRestApplicationTest {

    @TempDir
    static Path dir;

    /**
     * Static, shared by every test and stopped once in stop.
     */
    private static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The data folder that DMP_DATA_DIR points at.
        Path data = Files.createDirectories(dir.resolve("data"));
        // Function files are kept in a folder per project, here Claims.
        Path functions = Files.createDirectories(data.resolve("functions/Claims"));
        // The function the functions endpoint is expected to list.
        Files.write(functions.resolve("ScoreClaim.function.json"),
            "{\"id\":\"ScoreClaim\",\"name\":\"ScoreClaim\"}".getBytes(StandardCharsets.UTF_8));
        Path config = Files.createDirectories(dir.resolve("webapp/WEB-INF/rma-config"));
        // The Claims project inside the repository under webapp/connections.
        Files.write(Files.createDirectories(dir.resolve("webapp/connections/repository/Claims")).resolve("project.properties"),
            "displayName=Claims\n".getBytes(StandardCharsets.UTF_8));
        // One RMA project, Claims, at /Claims.
        Files.write(config.resolve("ProjectConfiguration.xml"), ("<project-configuration type=\"RMA\"><project>"
            + "<display-name>Claims</display-name><location>/Claims</location></project></project-configuration>")
            .getBytes(StandardCharsets.UTF_8));
        // repositoryFolder is relative: "repository" next to this properties file.
        Files.write(dir.resolve("webapp/connections/repository.properties"),
            "repositoryFolder=repository\n".getBytes(StandardCharsets.UTF_8));
        // The interface ties ScoreClaim to project _Claims and rule service Claim; /ScoreClaim
        // returns it.
        Files.write(functions.resolve("ScoreClaim.interface.json"),
            "{\"id\":\"ScoreClaim\",\"projectId\":\"_Claims\",\"ruleService\":\"Claim\"}".getBytes(StandardCharsets.UTF_8));
        // Set before the host is built.
        System.setProperty("DMP_DATA_DIR", data.toString());
        // As web.xml maps them: the REST application at /rest/*, the ruleset push state at the other paths.
        host = new NdActionsTestHost(dir, "/rma", null, ServletContainer.class.getName() + "?javax.ws.rs.Application="
            + NdAdvisorRmaDMPComponent.class.getName(), "/rest/*", NdRulesetPushState.class.getName(), "/*");
    }

    @AfterAll
    static void stop() throws Exception {
        // Cleared before the host stops.
        System.clearProperty("DMP_DATA_DIR");
        host.stop();
    }

    @Test
    void licenceInformationIsRefusedByTheLicenceService() throws Exception {
        // Sent with the INTERNAL header; the licence service's refusal still comes back as 200.
        String answer = host.send("GET", "/rest/blaze/dm/license-info", null, null, NdActionsTestHost.INTERNAL);
        assertTrue(answer.startsWith("200 ") && answer.contains("Licence refused"), answer);
    }

    @Test
    void anUnknownOperationIdIsNotFound() throws Exception {
        // The message echoes the unknown operation id.
        String answer = host.send("GET", "/rest/blaze/operations/no-such-operation", null, null);
        assertTrue(answer.startsWith("404 ") && answer.contains("no-such-operation"), answer);
    }

    @Test
    void theFunctionsEndpointListsThePersistedFunctions() throws Exception {
        // Lists the functions persisted under the data folder.
        String answer = host.send("GET", "/rest/dmp/functions", null, null);
        assertTrue(answer.startsWith("200 ") && answer.contains("ScoreClaim"), answer);
    }

    @Test
    void theRulesetPathReachesTheConfigurationOfItsFunction() throws Exception {
        // Outside /rest this path reaches the push state, which answers with the function's
        // interface.
        String answer = host.send("GET", "/ScoreClaim", null, null);
        assertTrue(answer.startsWith("200 ") && answer.contains("\"projectId\":\"_Claims\""), answer);
        // A path naming no function answers 404 with its id.
        answer = host.send("GET", "/nope", null, null);
        assertTrue(answer.startsWith("404 ") && answer.contains("Invalid function id: nope."), answer);
    }

    @Test
    void aDecisionTableExportWithoutItsContentTypeIsRefused() throws Exception {
        // The request gives only the multipart media type, not the content type the export needs,
        // and is refused with 415 and the error key.
        String answer = host.send("GET", "/rest/blaze/projects/Claims/assets/Discounts", null, null,
            "multipart/vnd.com.fico.blaze.v1_0+form-data");
        assertTrue(answer.startsWith("415 ") && answer.contains("DM-DTEXIM-invaild-content-type-header"), answer);
    }
}
