/*
 * Checks that replacing a project item over REST works only once platform mode is switched on by a
 * system property. start lays out a file repository under the webapp's connections folder with a
 * project, one Coverage instance file and the project configuration, then builds the host. The
 * test posts the same multipart upload before and after setting the property and reads the file to
 * see the result. It then omits the item path to get a 400. stop clears the property the test set.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An item of a project replaced over REST (promItem), which only the platform mode serves. */
class NdPromItemTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static Path item;

    @BeforeAll
    static void start() throws Exception {
        // Rules is the item's folder; project.properties goes beside it in Claims, the project
        // root.
        Path project = Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("connections/repository/Claims/Rules"));
        Files.write(project.resolveSibling("project.properties"), "displayName=Claims\n".getBytes(StandardCharsets.UTF_8));
        // The stored instance names Coverage Template while the upload names another template. The
        // assertion expects the stored template kept and only the body replaced.
        item = Files.write(project.resolve("Coverage"), "<instance template='Coverage Template'><rule>old</rule></instance>".getBytes(StandardCharsets.UTF_8));
        Files.write(NdActionsTestHost.webapp(dir).resolve("connections/repository.properties"),
            "repositoryFolder=repository\n".getBytes(StandardCharsets.UTF_8));
        Files.write(Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config")).resolve("ProjectConfiguration.xml"),
            ("<project-configuration type=\"RMA\"><project><display-name>Claims</display-name><location>/Claims</location>"
                + "</project></project-configuration>").getBytes(StandardCharsets.UTF_8));
        host = NdActionsTestHost.rest(dir, null);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("com.quarilix.dmp.enabled");
    }

    /**
     * Posts a fixed item file as field itemFile, plus the given name and value pairs as further
     * form fields, so each caller chooses which paths are sent.
     */
    private static String prom(String... fields) throws Exception {
        return host.send("POST", "/rest/blazeAdvisor/promItem", "multipart/form-data; boundary=b1",
            NdActionsTestHost.multipart("b1", "itemFile", "Coverage.xml", "<instance template='Other'><rule>new</rule></instance>", fields), "application/json");
    }

    @Test
    void anItemIsReplacedOnlyInPlatformMode() throws Exception {
        // The property is not set yet, so the endpoint is expected to answer 404.
        String outside = prom("projectPath", "/Claims", "itemPath", "/Claims/Rules/Coverage");
        assertTrue(outside.startsWith("404"), outside);
        System.setProperty("com.quarilix.dmp.enabled", "true");
        String replaced = prom("projectPath", "/Claims", "itemPath", "/Claims/Rules/Coverage");
        assertTrue(replaced.startsWith("200"), replaced);
        assertEquals("<instance template='Coverage Template'><rule>new</rule></instance>", new String(Files.readAllBytes(item), StandardCharsets.UTF_8));
        // Only the project path is sent, so the request is expected to fail with 400 and the
        // missing-item message.
        String missing = prom("projectPath", "/Claims");
        assertTrue(missing.startsWith("400") && missing.contains("The item path is missing."), missing);
    }
}
