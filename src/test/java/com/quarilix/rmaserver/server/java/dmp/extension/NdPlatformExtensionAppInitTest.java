/*
 * Starts one test host for the whole class in platform mode. A component file in DMP_HOME/DMP-INF
 * lists one extension contribution, and a connections folder points at an empty repository. The
 * single test posts rma_app_init and checks that the extension listed by the platform and a system
 * repository folder appear under the data folder. The system properties set before the host starts
 * are cleared after it stops.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** App init in platform mode: the extension the platform lists in its component file is applied. */
class NdPlatformExtensionAppInitTest {

    /**
     * The names match by index with the values in start, and stop clears the same names.
     */
    private static final String[] SETTINGS = { "com.quarilix.dmp.enabled", "DMP_HOME", "DMP_DATA_DIR", "DMP_MANAGER_URL" };

    /**
     * Static, because the BeforeAll and AfterAll methods that use it are static.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // One asset contribution named "Shop Terms"; app init is expected to create an extension
        // folder with that name.
        Files.write(Files.createDirectories(dir.resolve("home/DMP-INF")).resolve("component.json"), ("{\"name\":\"Pricing\","
            + "\"contributions\":[{\"kind\":\"asset\",\"groupId\":\"com.example\",\"artifactId\":\"terms\",\"name\":\"Shop Terms\","
            + "\"type\":\"DecisionModeler-Extension\"}]}").getBytes(StandardCharsets.UTF_8));
        // The connections folder under the test host's webapp folder.
        Path connections = Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("connections"));
        Files.createDirectories(dir.resolve("repository"));
        // Backslashes become forward slashes so a Windows path still reads correctly as a
        // properties value.
        Files.write(connections.resolve("default_connection.xml"),
            ("repositoryFolder=" + dir.resolve("repository").toString().replace("\\", "/") + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(connections.resolve("dmpadmin.connection"), "_@cm_com_quarilix_repository_username=dmpadmin\n".getBytes(StandardCharsets.UTF_8));
        // Platform mode enabled, home and data folders in the temp directory, and a manager URL on
        // the loopback address.
        String[] values = { "true", dir.resolve("home").toString(), dir.resolve("data").toString(), "http://127.0.0.1:9" };
        for (int i = 0; i < SETTINGS.length; i++) {
            System.setProperty(SETTINGS[i], values[i]);
        }
        // Created only after every setting is in place, so the host starts in platform mode.
        host = new NdActionsTestHost(dir, "/rma", null);
    }

    @AfterAll
    static void stop() throws Exception {
        // The host stops first; the properties are cleared afterwards.
        host.stop();
        for (String s : SETTINGS) {
            System.clearProperty(s);
        }
    }

    @Test
    void appInitAppliesTheExtensionThePlatformLists() throws Exception {
        // Posts the rma_app_init action with APPLICATION_TYPE RMA; element 1 of the answer is the
        // body that is checked.
        String[] answer = host.post(NdActionsTestHost.action("rma_app_init", null, "APPLICATION_TYPE", "RMA"));
        assertTrue(answer[1].contains("<status>success</status>"), answer[1]);
        // The extension folder takes its name from the contribution's name, "Shop Terms", under
        // data/DMP-INF/extensions.
        assertTrue(Files.isRegularFile(dir.resolve("data/DMP-INF/extensions/Shop Terms/component.json")));
        assertTrue(Files.isDirectory(dir.resolve("data/DMP-INF/repository/system")));
    }
}
