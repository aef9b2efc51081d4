package com.quarilix.rmaserver.server.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configuration servlet at /startRMA as web.xml maps it: it forwards to the page of the UI type asked for. */
class NdJavaRmaConfigurationControllerTest {

    @TempDir
    static Path dir;

    private static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // These are the forward targets. Each holds distinct text, so the answer body shows which
        // page was chosen.
        Path webapp = Files.createDirectories(dir.resolve("webapp"));
        Files.write(webapp.resolve("projectsettings.html"), "project settings page".getBytes(StandardCharsets.UTF_8));
        Files.write(webapp.resolve("index.html"), "web client".getBytes(StandardCharsets.UTF_8));
        host = new NdActionsTestHost(dir, null, NdJavaRmaConfigurationController.class.getName(), "/startRMA");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void forwardsToThePageOfTheRequestedUiType() throws Exception {
        // The uiType values are sent as they stand; this one selects the project settings page.
        assertArrayEquals(new String[] { "200", "project settings page" },
            host.get("/startRMA?overrideConfig=true&projectPath=/Claims&uiType=UHJvamVjdFNldHRpbmdz"));
        // Without a UI type (or with one it does not know) the web client's own page.
        assertArrayEquals(new String[] { "200", "web client" }, host.get("/startRMA?overrideConfig=true&projectPath=/Claims"));
        // This uiType is one the controller does not map, and overrideConfig and projectPath are
        // absent; the web client page is still served.
        assertArrayEquals(new String[] { "200", "web client" }, host.get("/startRMA?uiType=bm9uZQ=="));
    }
}
