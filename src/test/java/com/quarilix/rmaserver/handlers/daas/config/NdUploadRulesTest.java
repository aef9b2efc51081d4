package com.quarilix.rmaserver.handlers.daas.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.NdDaasTestHost;
import com.quarilix.system.NdSemaphore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uploading a project's rules as the REST upload endpoint does it: one upload at a time, and only
 * a zip archive.
 */
public class NdUploadRulesTest {

    @TempDir
    static Path dir;

    static NdDaasTestHost host;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Pricing", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        host = new NdDaasTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static byte[] rulesZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("repository/Pricing/project.properties"));
            zip.write("displayName=Pricing\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String upload(String fileName, byte[] content) throws Exception {
        Object[] answer = host.send("POST", "/restUpload?projectPath=/Pricing&fileName=" + fileName,
            "application/octet-stream", content);
        return answer[0] + " " + new String((byte[]) answer[1], "UTF-8");
    }

    @Test
    public void refusesASecondUploadWhileOneRuns() throws Exception {
        NdSemaphore mutex = (NdSemaphore) host.getServletContext().getAttribute(NdDaasTestHost.UPLOAD_RULE_MUTEX);
        assertTrue(mutex.attempt(0L));
        try {
            String answer = upload("rules.zip", rulesZip());
            assertTrue(answer.startsWith("500") && answer.contains("An upload of rules is still in progress."), answer);
        } finally {
            mutex.release();
        }
    }

    @Test
    public void refusesAnUploadThatIsNotAZip() throws Exception {
        String answer = upload("rules.txt", "not an archive".getBytes(StandardCharsets.UTF_8));
        assertTrue(answer.startsWith("500") && answer.contains("Uploading rules requires a zip file."), answer);
        // The refused upload gave the mutex back.
        NdSemaphore mutex = (NdSemaphore) host.getServletContext().getAttribute(NdDaasTestHost.UPLOAD_RULE_MUTEX);
        assertTrue(mutex.permits() == 1);
    }
}
