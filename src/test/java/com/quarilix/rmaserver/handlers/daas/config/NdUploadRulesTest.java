/*
 * Calls NdUploadRulesSupport.uploadRules directly from an anonymous servlet at /restUpload. The
 * servlet reads the raw request body as the archive, takes fileName and projectPath from the
 * query, and prints the upload statistics of the result. Its servlet context holds, under
 * UPLOAD_RULE_MUTEX, the semaphore that the tests take and inspect, to check that a second upload
 * is refused while the permit is held and that a refused upload hands its permit back. Three
 * system properties point the data, repository copy and deploy folders into the temp dir, and stop
 * clears them.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.server.java.dmp.api.NdUploadRulesResponse;
import com.quarilix.system.NdSemaphore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The platform folders: the data folder (with its DMP-INF) and the folder of the repository copy.
        File data = new File(dir.toFile(), "data");
        new File(data, "DMP-INF/repository").mkdirs();
        new File(data, "DMP-INF/workspace").mkdirs();
        // Each property set here is cleared in stop, because system properties are JVM-wide.
        System.setProperty("DMP_DATA_DIR", data.getPath());
        System.setProperty("DMP_REPO_DIR", new File(dir.toFile(), "repoCopy").getPath());
        System.setProperty("RMA_DEPLOY_DIR", new File(dir.toFile(), "deployments").getPath());
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing");
        session.setProject(session.getRepository().openProject(NdLocationFactory.createLocation("/Pricing")));
        // The rules upload as the REST upload endpoint calls it; the answer is the upload statistics.
        host = new NdActionsTestHost(dir, session, new HttpServlet() {
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                // A new support is built for each request from this servlet's context, which holds
                // the upload mutex the tests read; the session is the one opened in start.
                NdUploadRulesResponse answer = new NdUploadRulesSupport(getServletContext())
                    .uploadRules(session, request.getInputStream(), request.getParameter("fileName"), request.getParameter("projectPath"));
                // String.valueOf prints "null" for a null statistics object instead of throwing,
                // so the servlet still writes a body.
                response.getWriter().print(String.valueOf(answer.getUploadStatistics()));
            }
        }, "/restUpload");
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("DMP_DATA_DIR");
        System.clearProperty("DMP_REPO_DIR");
        System.clearProperty("RMA_DEPLOY_DIR");
        host.stop();
    }

    /**
     * Three entries: a workspace/ directory, the project's properties under repository/, and one
     * ruleset instance under workspace/.
     */
    private static byte[] rulesZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("workspace/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("repository/Pricing/project.properties"));
            zip.write("displayName=Pricing\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("workspace/Pricing/Rules/Discounts"));
            zip.write("<instance template=\"Generic Ruleset\"/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The bytes are taken after the try block has closed the stream and finished the archive.
        return bytes.toByteArray();
    }

    private static String upload(String fileName, byte[] content) throws Exception {
        // The archive is the raw request body, not multipart; fileName and projectPath travel in
        // the query.
        Object[] answer = host.exchange("POST", "/restUpload?projectPath=/Pricing&fileName=" + fileName,
            "application/octet-stream", content, null);
        return answer[0] + " " + new String((byte[]) answer[1], "UTF-8");
    }

    @Test
    public void uploadsTheRulesIntoTheProjectsWorkspace() throws Exception {
        byte[] zip = rulesZip();
        String answer = upload("rules.zip", zip);
        // Example: for a zip of N bytes the body reads "200 Total time = ... Total size = N
        // bytes.", so the size is compared with the exact zip length.
        assertTrue(answer.startsWith("200 Total time = ") && answer.endsWith(" Total size = " + zip.length + " bytes."), answer);
        // The entry workspace/Pricing/Rules/Discounts lands as
        // dir/repository/Pricing/Rules/Discounts.
        assertTrue(new File(dir.toFile(), "repository/Pricing/Rules/Discounts").isFile());
    }

    @Test
    public void refusesASecondUploadWhileOneRuns() throws Exception {
        NdSemaphore mutex = (NdSemaphore) host.getServletContext().getAttribute(NdActionsTestHost.UPLOAD_RULE_MUTEX);
        // attempt(0L) takes the permit without waiting; it must succeed so that the upload below
        // meets a held mutex.
        assertTrue(mutex.attempt(0L));
        try {
            String answer = upload("rules.zip", rulesZip());
            assertTrue(answer.startsWith("500") && answer.contains("An upload of rules is still in progress."), answer);
        } finally {
            // Releasing in finally hands the permit back even when an assertion fails, so the
            // other tests can still upload.
            mutex.release();
        }
    }

    @Test
    public void refusesAnUploadThatIsNotAZip() throws Exception {
        String answer = upload("rules.txt", "not an archive".getBytes(StandardCharsets.UTF_8));
        // A plain-text rules.txt is refused with status 500 and the zip message.
        assertTrue(answer.startsWith("500") && answer.contains("Uploading rules requires a zip file."), answer);
        // The refused upload gave the mutex back.
        NdSemaphore mutex = (NdSemaphore) host.getServletContext().getAttribute(NdActionsTestHost.UPLOAD_RULE_MUTEX);
        // One free permit after the refusal shows that the failed upload released what it took.
        assertTrue(mutex.permits() == 1);
    }
}
