/*
 * Starts the REST application over a temporary install tree, then sends HTTP requests through the
 * test host and checks the answers. The setup writes a Claims project with one decision model
 * instance, a project configuration pointing at it, a repository folder setting and an active
 * security policy, and sets DMP_DATA_DIR to the data folder before the host starts. Each test
 * reads the host's answer as one string that begins with the status code and a space, then
 * searches it for expected text. All tests share the static host and the data folder, and the
 * override test removes the custom policy file it creates.
 */
package com.quarilix.rmaserver.server.java.rest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The decision model resource, the security override endpoints, the decision tree conversion and the business term
 * library endpoints of the REST application as web.xml starts it (NdAdvisorRmaDMPComponent at /rest).
 */
class NdRmaRestResourcesTest {

    /**
     * Passed as the last argument of send on the versioned dm endpoints: the security overrides
     * and the business term libraries.
     */
    private static final String V1 = "application/vnd.com.fico.blaze.v1_0+json";

    @TempDir
    static Path dir;

    private static Path data;

    private static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Created first because the system property set next must name an existing folder before
        // the host reads it.
        data = Files.createDirectories(dir.resolve("dmp/data"));
        System.setProperty("DMP_DATA_DIR", data.toString());
        Path config = Files.createDirectories(dir.resolve("webapp/WEB-INF/rma-config"));
        // The project folder sits under connections/repository, matching the repositoryFolder
        // value written to repository.properties.
        Path project = Files.createDirectories(dir.resolve("webapp/connections/repository/Claims"));
        Files.write(project.resolve("project.properties"), "displayName=Claims\n".getBytes(StandardCharsets.UTF_8));
        // The instance named Routing holds decision Refer and threshold 700, which the decision
        // model test expects back as JSON string values.
        Files.write(project.resolve("Routing"), ("<instance template=\"Decision Model\"><routing>"
            + "<decision>Refer</decision><threshold>700</threshold></routing></instance>").getBytes(StandardCharsets.UTF_8));
        // Maps display name Claims to location /Claims, the prefix of the instancePath the
        // decision model test asks for.
        Files.write(config.resolve("ProjectConfiguration.xml"), ("<project-configuration type=\"RMA\"><project>"
            + "<display-name>Claims</display-name><location>/Claims</location></project></project-configuration>")
            .getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("webapp/connections/repository.properties"),
            "repositoryFolder=repository\n".getBytes(StandardCharsets.UTF_8));
        // the security policy in force, as the component installs it
        Files.write(Files.createDirectories(data.resolve("DMP-INF/policy/active/DMP-INF/policy")).resolve("catalina.daas.policy"),
            "grant { permission java.util.PropertyPermission \"*\", \"read\"; };\n".getBytes(StandardCharsets.UTF_8));
        // Started only after every file above exists.
        host = NdActionsTestHost.rest(dir, null);
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops the host before the property is cleared, so nothing still running reads a missing
        // DMP_DATA_DIR.
        host.stop();
        System.clearProperty("DMP_DATA_DIR");
    }

    @Test
    void theDecisionModelResourceAnswersTheContentOfTheInstance() throws Exception {
        // The trailing slash before the query is part of the path the test sends; the instance is
        // chosen by the instancePath parameter alone.
        String answer = host.send("GET", "/rest/blaze/decision-models/?instancePath=/Claims/Routing", null, null);
        assertTrue(answer.startsWith("200 ") && answer.contains("\"decision\":\"Refer\"") && answer.contains("\"threshold\":\"700\""),
            answer);
    }

    @Test
    void anUploadedPolicyIsAddedToTheCustomPolicyAndRestored() throws Exception {
        // A single grant statement, which the endpoint accepts; the bad request test sends Java
        // code instead.
        String grant = "grant codeBase \"file:/opt/rules.jar\" { permission java.io.FilePermission \"/tmp/rules\", \"read\"; };";
        String answer = host.send("POST", "/rest/blaze/dm/security-overrides", "multipart/form-data; boundary=XyZ",
            NdActionsTestHost.multipart("XyZ", "uploadFile", "rules.policy", grant), V1);
        assertTrue(answer.startsWith("200 ") && answer.contains("upgraded"), answer);
        // The custom file sits beside the active policy, under the same name with .custom
        // appended.
        Path custom = data.resolve("DMP-INF/policy/active/DMP-INF/policy/catalina.daas.policy.custom");
        assertTrue(new String(Files.readAllBytes(custom), StandardCharsets.UTF_8).contains(grant));

        // DELETE restores the policy by removing the custom file, which the same assertion checks.
        String restored = host.send("DELETE", "/rest/blaze/dm/security-overrides", null, null, V1);
        assertTrue(restored.startsWith("200 ") && restored.contains("restored") && !Files.exists(custom), restored);
    }

    @Test
    void anUploadHoldingMoreThanGrantsIsABadRequest() throws Exception {
        String answer = host.send("POST", "/rest/blaze/dm/security-overrides", "multipart/form-data; boundary=XyZ",
            NdActionsTestHost.multipart("XyZ", "uploadFile", "rules.policy", "System.exit(0);"), V1);
        assertTrue(answer.startsWith("400 ") && answer.contains("Security-Override-Bad-Request"), answer);
    }

    @Test
    void aDecisionTreeIsConvertedToFsml() throws Exception {
        String tree = "{\"treeId\":\"Claims\",\"nodes\":[]}";
        // The target format is chosen by the format query parameter; an empty nodes array still
        // yields the fsml and decisionTree elements.
        String answer = host.send("POST", "/rest/blaze/tree/as?format=fsml", "application/json", tree);
        assertTrue(answer.startsWith("200 ") && answer.contains("<fsml>") && answer.contains("<decisionTree>"), answer);
    }

    @Test
    void anUnknownTreeFormatIsABadRequest() throws Exception {
        String answer = host.send("POST", "/rest/blaze/tree/as?format=xls", "application/json", "{}");
        // The error text must name the rejected format, here xls.
        assertTrue(answer.startsWith("400 ") && answer.contains("xls"), answer);
    }

    @Test
    void businessTermLibrariesAreNotDeletedOutsideADecisionModelerSession() throws Exception {
        // Outside a Decision Modeler session the status reads false, and the delete that follows
        // is refused with 405 and the same false status.
        String status = host.send("GET", "/rest/blaze/dm/business-term-libraries/Terms", null, null, V1);
        assertTrue(status.startsWith("200 ") && status.contains("\"status\":false"), status);
        String delete = host.send("DELETE", "/rest/blaze/dm/business-term-libraries/Terms", null, null, V1);
        assertTrue(delete.startsWith("405 ") && delete.contains("\"status\":false"), delete);
    }
}
