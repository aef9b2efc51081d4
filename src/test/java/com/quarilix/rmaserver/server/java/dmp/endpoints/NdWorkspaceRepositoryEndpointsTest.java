package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workspace repository endpoints: downloading the workspace of the signed-in user.
 */
public class NdWorkspaceRepositoryEndpointsTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        session = NdRmaRestApiResourceTest.pricingUser(dir);
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void downloadsTheWorkspaceOfTheOpenProjectAsAZip() throws Exception {
        String answer = host.send("GET", "/rest/blaze/workspace", null, null, "application/octet-stream");
        assertTrue(answer.startsWith("200 PK") && answer.contains("exportedProjectLocation.txt"), answer);
    }

    @Test
    public void refusesTheDownloadWithoutAnOpenProject() throws Exception {
        NdRmaSession other = new NdRmaSession();
        other.setRepository(session.getRepository());
        NdActionsTestHost second = NdActionsTestHost.rest(dir.resolve("second"), other);
        try {
            String answer = second.send("GET", "/rest/blaze/workspace", null, null, "application/octet-stream");
            assertTrue(answer.startsWith("400") && answer.contains("Invalid project path"), answer);
        } finally {
            second.stop();
        }
    }
}
