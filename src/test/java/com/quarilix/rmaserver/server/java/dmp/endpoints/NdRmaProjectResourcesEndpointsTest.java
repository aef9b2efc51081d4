package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project resources endpoints: uploading projects as zip files.
 */
public class NdRmaProjectResourcesEndpointsTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static final String MULTIPART = "multipart/form-data; boundary=XB";

    @BeforeAll
    static void start() throws Exception {
        host = NdActionsTestHost.rest(dir, NdRmaRestApiResourceTest.pricingUser(dir));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void refusesAnUploadThatHoldsNoZipFile() throws Exception {
        String answer = host.send("POST", "/rest/blaze/dm/projects-zip", MULTIPART,
            NdActionsTestHost.multipart("XB", "uploadFiles", "projects.zip", "not a zip", "uploadParams", "{}"), NdActionsTestHost.INTERNAL);
        assertTrue(answer.startsWith("500") && answer.contains("could not be extracted"), answer);
    }
}
