package com.quarilix.rmaserver.server.java.dmp.btl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The business term library endpoints of the REST application (at /rest/blaze/dm/business-term-libraries). */
class NdRmaBtlIntegrationEndpointsTest {

    /**
     * Versioned media type passed as the accepted type on every request.
     */
    private static final String V1 = "application/vnd.com.fico.blaze.v1_0+json";

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        session = NdActionsTestHost.session(dir, true, "/Common DM Project Folder/Common DM Project");
        // Writing the model file creates the BTL folder that the delete test expects to find and
        // then see removed.
        NdActionsTestHost.write(dir.resolve("repository").toFile(),
            "Common DM Project Folder/BTL/Terms Java Business Object Model", "<bom/>");
        session.getSessionProperties().setDaaSEnabled(Boolean.TRUE);
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void deletingRemovesTheBusinessTermLibrariesOfTheCommonProject() throws Exception {
        Path btl = dir.resolve("repository/Common DM Project Folder/BTL");
        assertTrue(Files.isDirectory(btl));
        // Deleting the "Terms" library removes the whole BTL folder, so the folder itself must not
        // exist afterwards, not just the one file.
        String answer = host.send("DELETE", "/rest/blaze/dm/business-term-libraries/Terms", null, null, V1);
        assertTrue(answer.startsWith("200 ") && answer.contains("\"status\":true"), answer);
        assertFalse(Files.exists(btl));
    }

    @Test
    void updatingDownloadsTheLibraryJarOfTheBusinessTermsManagerAndAddsItsClassesToTheBom() throws Exception {
        Path btm = Files.createDirectories(dir.resolve("platform/btm"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(btm.resolve("DefaultTermLibrary.jar")))) {
            for (String name : new String[] { "Claim", "Policy" }) {
                jar.putNextEntry(new ZipEntry("defaulttermlibrary/" + name + ".class"));
                // Each entry holds only the four class-file magic bytes, because the check below
                // looks only at entry names turned into dotted class names.
                jar.write(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE });
            }
        }
        // The project jars folder under the data directory that com.quarilix.dmp.dir names.
        Files.createDirectories(dir.resolve("data/DMP-INF/projectJars"));
        com.sun.net.httpserver.HttpServer services = standin.LocalPlatformServices.start(0, dir.resolve("platform").toFile());
        String[] settings = { "com.quarilix.dmp.enabled", "true", "com.quarilix.dmp.dir", dir.resolve("data").toString(),
            "DMP_BTM_INTEGRATION_ENABLED", "true", "DMP_SOLUTION_UUID", "s1",
            "APP_SERVER_URL", "http://127.0.0.1:" + services.getAddress().getPort(),
            "DMP_BTM_URL", "http://127.0.0.1:" + services.getAddress().getPort() + "/btm" };
        for (int i = 0; i < settings.length; i += 2)
            System.setProperty(settings[i], settings[i + 1]);
        try {
            // as init_repository does at sign-in
            NdRmaResourceManagerFactory resources = new NdRmaResourceManagerFactory(session);
            resources.init();
            session.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", resources);
            String answer = host.send("POST", "/rest/blaze/dm/business-term-libraries/DefaultTermLibrary", null, null, V1);
            assertTrue(answer.startsWith("200 ") && answer.contains("Btl auto sync completed."), answer);
            // The sync writes a BOM file named after the library, with one class name per line;
            // for example, defaulttermlibrary/Claim.class becomes defaulttermlibrary.Claim.
            List<String> classes = Files.readAllLines(
                dir.resolve("repository/Common DM Project Folder/BTL/DefaultTermLibrary Java Business Object Model"));
            assertTrue(classes.containsAll(Arrays.asList("defaulttermlibrary.Claim", "defaulttermlibrary.Policy")), classes.toString());
            // Once the sync has run, reading the same library reports success.
            answer = host.send("GET", "/rest/blaze/dm/business-term-libraries/DefaultTermLibrary", null, null, V1);
            assertTrue(answer.contains("\"status\":true"), answer);
        } finally {
            for (int i = 0; i < settings.length; i += 2)
                System.clearProperty(settings[i]);
            services.stop(0);
        }
    }
}
