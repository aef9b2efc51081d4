/*
 * Tests of POST /rest/blaze/dm/projects-zip, which takes a multipart body made of an uploadParams
 * JSON part and an uploadFiles part carrying a zip. The host runs with the pricing user session
 * built by NdRmaRestApiResourceTest. The zips are built in memory, with the same project files
 * under both a repository/ and a workspace/ folder. send returns the answer as text, and exchange
 * returns the status and the raw bytes, so it is used for bodies that carry binary zip data.
 */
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

    /**
     * The boundary XB must match the "--XB" delimiter lines written into each body.
     */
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
        // The uploadFiles part holds the text "not a zip", so extraction fails with a 500 whose
        // body says so.
        String answer = host.send("POST", "/rest/blaze/dm/projects-zip", MULTIPART,
            NdActionsTestHost.multipart("XB", "uploadFiles", "projects.zip", "not a zip", "uploadParams", "{}"), NdActionsTestHost.INTERNAL);
        assertTrue(answer.startsWith("500") && answer.contains("could not be extracted"), answer);
    }

    @Test
    public void readsTheProjectsOfAWorkspaceZip() throws Exception {
        // The zip is completed in its own buffer first, then copied whole into the multipart body.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            // Both folders get identical contents, each starting with an entry for the folder
            // itself.
            for (String folder : new String[] { "repository/", "workspace/" }) {
                out.putNextEntry(new java.util.zip.ZipEntry(folder));
                // Pairs of path and content: i=0 is the path Fraud/project.properties and i=1 its
                // text, then i=2 is the .rsd path and i=3 its text.
                String[] files = { "Fraud/project.properties", "displayName=Fraud\n",
                    "Fraud/Service/Fraud.rsd", "name=Fraud\nentryPoint.0=score|score|double|String\n" };
                for (int i = 0; i < files.length; i += 2) {
                    out.putNextEntry(new java.util.zip.ZipEntry(folder + files[i]));
                    out.write(files[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // The uploadParams part holds "{}", then the file part's headers name fraud.zip; a blank
        // CRLF line ends each part's headers.
        body.write(("--XB\r\nContent-Disposition: form-data; name=\"uploadParams\"\r\n\r\n{}\r\n--XB\r\n"
            + "Content-Disposition: form-data; name=\"uploadFiles\"; filename=\"fraud.zip\"\r\nContent-Type: application/zip\r\n\r\n")
            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        body.write(zip.toByteArray());
        // The closing delimiter with the trailing "--" ends the multipart body.
        body.write("\r\n--XB--\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Object[] answer = host.exchange("POST", "/rest/blaze/dm/projects-zip", MULTIPART, body.toByteArray(), NdActionsTestHost.INTERNAL);
        // Joining the status and the body with a space lets startsWith("200") check the status.
        String text = answer[0] + " " + new String((byte[]) answer[1], java.nio.charset.StandardCharsets.UTF_8);
        // The answer must give the project path with a leading slash, "score" as the .rsd entry
        // point, and a resourceId beginning with "fraud".
        assertTrue(text.startsWith("200") && text.contains("\"projectPath\":\"/Fraud/project.properties\"") && text.contains("\"rsdEntryPoints\":[\"score\"]")
            && text.contains("\"resourceId\":\"fraud"), text);
    }

    @Test
    public void checksAgainAZipUploadedAgainUnderTheSameName() throws Exception {
        // Two projects sharing the id G1 are refused with 400, and the answer names G1.
        String answer = uploadTwoProjects("G1", "G1");
        assertTrue(answer.startsWith("400") && answer.contains("G1"), answer);
        // The same file name same.zip with distinct ids now succeeds, so the earlier refusal was
        // not kept for that name.
        answer = uploadTwoProjects("G1", "G2");
        assertTrue(answer.startsWith("200") && answer.contains("\"id\":\"G2\""), answer);
    }

    /** Uploads "same.zip" holding the projects P0 and P1 with these ids. */
    private static String uploadTwoProjects(String... ids) throws Exception {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write(("--XB\r\nContent-Disposition: form-data; name=\"uploadParams\"\r\n\r\n{}\r\n--XB\r\n"
            + "Content-Disposition: form-data; name=\"uploadFiles\"; filename=\"same.zip\"\r\nContent-Type: application/zip\r\n\r\n")
            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The zip stream writes straight into body, after the part headers already written there.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(body)) {
            for (String folder : new String[] { "repository/", "workspace/" }) {
                out.putNextEntry(new java.util.zip.ZipEntry(folder));
                // Project Pi gets the id ids[i]: P0 takes ids[0] and P1 takes ids[1].
                for (int i = 0; i < ids.length; i++) {
                    out.putNextEntry(new java.util.zip.ZipEntry(folder + "P" + i + "/project.properties"));
                    out.write(("displayName=P" + i + "\nattribute.guid=" + ids[i] + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    out.putNextEntry(new java.util.zip.ZipEntry(folder + "P" + i + "/P" + i + ".rsd"));
                    out.write("entryPoint.0=score|score|double|String\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            // finish writes the end of the zip without closing body, so the closing delimiter can
            // follow; closing a ByteArrayOutputStream at the end of the try has no effect, so
            // toByteArray still works below.
            out.finish();
            body.write("\r\n--XB--\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Object[] answer = host.exchange("POST", "/rest/blaze/dm/projects-zip", MULTIPART, body.toByteArray(), NdActionsTestHost.INTERNAL);
        return answer[0] + " " + new String((byte[]) answer[1], java.nio.charset.StandardCharsets.UTF_8);
    }
}
