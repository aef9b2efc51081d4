/*
 * Tests the component filter against a local HTTP server that stands in for the platform manager
 * and refuses every request with 403. platform() sets the platform system properties and registers
 * a licence asset before any test runs. The test checks three things: init asks that server for
 * the asset's content and installs no jar, an ordinary path passes through the chain, and a path
 * with a parent-directory step fails before the chain runs. The request paths are recorded in a
 * shared list, and stop() shuts the server down and clears each property.
 */
package com.quarilix.rmaserver.server.java.dmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fico.dmp.component.descriptor.AssetArchetypeDescriptor;
import com.fico.dmp.context.DMPContext;
import com.quarilix.rmaserver.testutil.HttpProxies;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdDMK8sComponentFilterTest {

    /**
     * Names of every system property platform() sets, so that stop() can clear each one in a loop.
     */
    private static final String[] SETTINGS =
        { "DMP_ENVIRONMENT", "DMP_DATA_DIR", "DMP_REPO_DIR", "CATALINA_HOME", "DMP_MANAGER_INTERNAL_URL" };

    @TempDir
    static Path home;

    /** The platform's licence download, standing in for the catalog: it always refuses. */
    private static HttpServer licenceService;

    /**
     * The handler runs on the server's own thread while the test reads the list from its thread,
     * so the list is synchronized; it keeps the path of every request in arrival order.
     */
    private static final List<String> licenceRequests = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void platform() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the manager URL is
        // built.
        licenceService = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        licenceService.createContext("/", exchange -> {
            licenceRequests.add(exchange.getRequestURI().getPath());
            byte[] body = "licence refused".getBytes(StandardCharsets.UTF_8);
            // The response has a fixed body and a 403 status whatever the request, so a licence
            // download can never succeed.
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        licenceService.start();
        // The lib folder under the Catalina home is where a licence jar would land, and the test
        // asserts it stays absent.
        Files.createDirectories(home.resolve("lib"));
        System.setProperty("DMP_ENVIRONMENT", "design");
        System.setProperty("DMP_DATA_DIR", home.resolve("data").toString());
        System.setProperty("DMP_REPO_DIR", home.resolve("repo").toString());
        System.setProperty("CATALINA_HOME", home.toString());
        // The manager URL points at the refusing server, so the filter's licence request reaches
        // it.
        System.setProperty("DMP_MANAGER_INTERNAL_URL", "http://127.0.0.1:" + licenceService.getAddress().getPort());
        // Registering this group and artifact makes init request the content path that ends in
        // com.fico.blaze/license/content.
        AssetArchetypeDescriptor licence = new AssetArchetypeDescriptor();
        licence.setGroupId("com.fico.blaze");
        licence.setArtifactId("license");
        DMPContext.getContext().getComponentContext().addAsset(licence);
    }

    @AfterAll
    static void stop() {
        licenceService.stop(0);
        for (String s : SETTINGS) {
            System.clearProperty(s);
        }
    }

    @Test
    void licenceStaysRefusedAndParentDirectoryStepsAreRefused() throws Exception {
        NdDMK8sComponentFilter filter = new NdDMK8sComponentFilter();
        // The licence request happens during init, because the assertions on the recorded requests
        // follow it directly.
        filter.init(HttpProxies.filterConfig(Collections.emptyMap()));

        // The licence was asked for and refused, so no licence jar was installed.
        assertTrue(licenceRequests.stream().anyMatch(p -> p.endsWith("/rest/dmp/runtime/catalog/assets/com.fico.blaze/license/content")));
        assertFalse(new File(home.toFile(), "lib/license.jar").exists());

        // A one-element array gives the chain a counter it can increment; the test reads that
        // count after each doFilter call.
        int[] calls = { 0 };
        filter.doFilter(HttpProxies.request("http", "127.0.0.1", 80, "/rma/rest/ruleset", Collections.emptyMap(), null),
            HttpProxies.response(HttpProxies.headers()), HttpProxies.chain(calls));
        assertEquals(1, calls[0]);

        // The ".." step is refused with a ServletException before the chain is reached, so the
        // call count stays at 1.
        ServletException refused = assertThrows(ServletException.class, () -> filter.doFilter(
            HttpProxies.request("http", "127.0.0.1", 80, "/rma/rest/../WEB-INF/web.xml", Collections.emptyMap(), null),
            HttpProxies.response(HttpProxies.headers()), HttpProxies.chain(calls)));
        assertEquals("Relative path is not allowed in the url", refused.getMessage());
        assertEquals(1, calls[0]);
    }
}
