package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.java.dmp.NdDMPRestTestHost;

import java.io.File;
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

    static NdDMPRestTestHost host;

    static NdRmaSession session;

    static final String MULTIPART = "multipart/form-data; boundary=XB";

    static final String INTERNAL = "application/vnd.com.fico.blaze.internal.v1_0+json";

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("DMP_DATA_DIR", new File(dir.toFile(), "data").getPath());
        System.setProperty("DMP_REPO_DIR", new File(dir.toFile(), "repo").getPath());
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Pricing", null, false);
        session = new NdRmaSession();
        session.setRepository(repository);
        // the signed-in user works on the Pricing project of a component with rule services
        session.setProject(repository.openProject("/Pricing"));
        session.getSessionProperties().setDaaSEnabled(true);
        session.getSessionProperties().setSessionProperty("MAX_PMML_MINING_MODEL_SIZE", Integer.valueOf(10));
        host = new NdDMPRestTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("DMP_DATA_DIR");
        System.clearProperty("DMP_REPO_DIR");
    }

    /** A multipart body with the upload parameters and one file. */
    static String upload(String params, String fileName, String content) {
        return "--XB\r\nContent-Disposition: form-data; name=\"uploadParams\"\r\n\r\n" + params
            + "\r\n--XB\r\nContent-Disposition: form-data; name=\"uploadFiles\"; filename=\"" + fileName
            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XB--\r\n";
    }

    @Test
    public void refusesAnUploadThatHoldsNoZipFile() throws Exception {
        String answer = host.send("POST", "/blaze/dm/projects-zip", MULTIPART, upload("{}", "projects.zip", "not a zip"), INTERNAL);
        assertTrue(answer.startsWith("500") && answer.contains("could not be extracted"), answer);
    }
}
