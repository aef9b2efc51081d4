package com.quarilix.rmaserver.server.java.dmp.btl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The business term library endpoints of the REST application (at /rest/blaze/dm/business-term-libraries). */
class NdRmaBtlIntegrationEndpointsTest {

    private static final String V1 = "application/vnd.com.fico.blaze.v1_0+json";

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, true, "/Common DM Project Folder/Common DM Project");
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
        String answer = host.send("DELETE", "/rest/blaze/dm/business-term-libraries/Terms", null, null, V1);
        assertTrue(answer.startsWith("200 ") && answer.contains("\"status\":true"), answer);
        assertFalse(Files.exists(btl));
    }
}
