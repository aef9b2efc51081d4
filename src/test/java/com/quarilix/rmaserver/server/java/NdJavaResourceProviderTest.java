/*
 * Runs the resource provider servlet in an embedded test host over a temp web app folder, then
 * asks it for resources by resType and resName. A plain script under the web app is served as is.
 * A whitelisted constants class is turned into JavaScript in the given namespace or listed as
 * properties, and a path under WEB-INF gets an empty body. The folder and host are shared by all
 * tests, set up once and stopped once.
 */
package com.quarilix.rmaserver.server.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The resource provider servlet at /rmaResourceProvider as web.xml maps it. */
class NdJavaResourceProviderTest {

    /**
     * Static, so the one temp folder lives for the whole class, matching the static host built in
     * start.
     */
    @TempDir
    static Path dir;

    private static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        Path scripts = Files.createDirectories(dir.resolve("webapp/scripts"));
        Files.write(scripts.resolve("app.js"), "var served = 42;".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(dir.resolve("webapp/WEB-INF"));
        // A file under WEB-INF whose content the servlet must not return; the test expects status
        // 200 with an empty body.
        Files.write(dir.resolve("webapp/WEB-INF/secret.js"), "var secret = 1;".getBytes(StandardCharsets.UTF_8));
        // The host serves the webapp folder under dir and maps the servlet class to
        // /rmaResourceProvider.
        host = new NdActionsTestHost(dir, null, NdJavaResourceProvider.class.getName(), "/rmaResourceProvider");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void servesAScriptTheWebAppHolds() throws Exception {
        // With namespace set to a dash and a resName starting with a slash, the answer is the
        // file's own text from the web app.
        assertArrayEquals(new String[] { "200", "var served = 42;" },
            host.get("/rmaResourceProvider?resType=JavaScript&namespace=-&resName=/scripts/app.js"));
    }

    @Test
    void buildsJavaScriptConstantsOfAWhitelistedClass() throws Exception {
        String[] answer = host.get("/rmaResourceProvider?resType=JavaScript&namespace=FICO.rma.layout"
            + "&resName=com.quarilix.rmaserver.handlers.sessioninfo.NdSessionInfoConstants");
        assertTrue(answer[1].contains("FICO.rma.layout"), answer[0] + answer[1]);
    }

    @Test
    void listsTheConstantsOfAWhitelistedClassOnly() throws Exception {
        String[] listed = host.get("/rmaResourceProvider?resType=Properties"
            + "&resName=com.quarilix.rmaserver.handlers.sessioninfo.NdSessionInfoConstants");
        assertTrue(listed[0].equals("200") && listed[1].contains("="), listed[0] + listed[1]);
        String[] other = host.get("/rmaResourceProvider?resType=Properties&resName=com.quarilix.rmaserver.server.NdRmaResourceProvider");
        // A class outside the whitelist must not have its constants listed, including one named
        // WHITELIST; only the body is checked here, not the status.
        assertTrue(!other[1].contains("WHITELIST="), other[0] + other[1]);
    }

    @Test
    void sendsAnEmptySourceForAPathUnderWebInf() throws Exception {
        assertArrayEquals(new String[] { "200", "" },
            host.get("/rmaResourceProvider?resType=JavaScript&namespace=-&resName=/WEB-INF/secret.js"));
    }
}
