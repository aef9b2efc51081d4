/*
 * Exercises the workspace download and the project import endpoints, over a REST host built once
 * on the Pricing session from NdRmaRestApiResourceTest. The platform's home, folder and data files
 * are written under a temporary folder. The import tests call setUpImport first, to set further
 * system properties and write a second repository with its connection and configuration, and clear
 * those properties in a finally block through clearImport. twoProjectsZip builds the multipart
 * upload that both import paths read, and text turns the raw answer of exchange into a
 * status-and-body string. The background import feeds the first call's answer into a second call,
 * then polls each operation that call returns.
 */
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
 * The workspace repository endpoints: downloading the workspace of the signed-in user, importing projects.
 */
public class NdWorkspaceRepositoryEndpointsTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    /**
     * Kept so the refusal test can give a second session the same repository.
     */
    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        // the platform's home (its component file), folder (its UI contributions) and data (the jars of a function)
        System.setProperty("DMP_HOME", dir.resolve("home").toString());
        // Both folder properties are set before the files are written and the host is built; stop
        // clears them.
        System.setProperty("com.quarilix.dmp.dir", dir.resolve("dmp").toString());
        // Path and content pairs relative to the temporary folder; the deployment jars file lists
        // two empty arrays.
        NdActionsTestHost.write(dir.toFile(), "home/DMP-INF/component.json", "{}", "dmp/DMP-INF/multiProjectUIContributions.json", "[]",
            "data/DMP-INF/deploymentJars/bkmdeploymentjars.json", "{\"basic\": [], \"basicXml\": []}");
        session = NdRmaRestApiResourceTest.pricingUser(dir);
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("DMP_HOME");
        System.clearProperty("com.quarilix.dmp.dir");
    }

    @Test
    public void downloadsTheWorkspaceOfTheOpenProjectAsAZip() throws Exception {
        // Asked for octet-stream, the body is the zip's bytes as text, so right after the status
        // it starts with the zip signature PK.
        String answer = host.send("GET", "/rest/blaze/workspace", null, null, "application/octet-stream");
        assertTrue(answer.startsWith("200 PK") && answer.contains("exportedProjectLocation.txt"), answer);
    }

    @Test
    public void refusesTheDownloadWithoutAnOpenProject() throws Exception {
        // A fresh session with the same repository but no project set, served by its own host in a
        // subfolder so the first host is left as it was.
        NdRmaSession other = new NdRmaSession();
        other.setRepository(session.getRepository());
        NdActionsTestHost second = NdActionsTestHost.rest(dir.resolve("second"), other);
        try {
            String answer = second.send("GET", "/rest/blaze/workspace", null, null, "application/octet-stream");
            assertTrue(answer.startsWith("400") && answer.contains("Invalid project path"), answer);
        } finally {
            // Stopped in finally so that a failed assertion does not leave the second host
            // running.
            second.stop();
        }
    }

    /** Sets up what an import needs; gives the system properties it set, for clearImport. */
    static String[] setUpImport() throws Exception {
        // the platform's environment, its folder of project jars, its root (as its repository folder), the host's deploy folder
        String[] platform = { "DMP_ENV", "design", "ADVISOR_PROJECT_JARS_DIR", dir.resolve("data/DMP-INF/projectJars").toString(),
            "DMP_ROOT_DIR", System.getProperty("DMP_REPO_DIR"),
            "wtp.deploy", dir.resolve("wtp/deploy").toString() };
        // The array alternates names and values, so the loop steps by two, and the same array is
        // returned for clearImport. DMP_ROOT_DIR copies the DMP_REPO_DIR property, which must
        // already be set, since System.setProperty throws on a null value.
        for (int i = 0; i < platform.length; i += 2)
            System.setProperty(platform[i], platform[i + 1]);
        // the import signs in anew: the repository's connection and its single project, the Decision Executor (with
        // its folder and the common project, as shipped)
        NdActionsTestHost.write(dir.resolve("repository").toFile(), "Decision Executor/project.properties", "displayName=Decision Executor\n",
            "Decision Executor Folder/Excluded from RMA/defaultRsd", "", "Common DM Project Folder/Common DM Project/project.properties",
            "displayName=Common DM Project\n");
        // Backslashes become forward slashes because a properties file reads a backslash as an
        // escape.
        NdActionsTestHost.write(NdActionsTestHost.webapp(dir).toFile(), "connections/repository.properties",
            "repositoryFolder=" + dir.resolve("repository").toString().replace('\\', '/') + "\n", "WEB-INF/rma-config/ProjectConfiguration.xml",
            "<project-configuration type=\"RMA\"><project><display-name>Decision Executor</display-name><location>/Decision Executor</location>"
                + "</project></project-configuration>");
        // and its preferences with DaaS on
        Path preferences = NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config/Preferences.xml");
        // Rewrites the existing Preferences.xml in place, flipping only the ENABLE_DAAS value. If
        // the file lacks that exact text, the replace changes nothing.
        java.nio.file.Files.write(preferences, new String(java.nio.file.Files.readAllBytes(preferences), java.nio.charset.StandardCharsets.UTF_8)
            .replace("<name>ENABLE_DAAS</name><value>false", "<name>ENABLE_DAAS</name><value>true").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return platform;
    }

    /**
     * Steps by two over the array from setUpImport, clearing only the names.
     */
    static void clearImport(String[] platform) {
        for (int i = 0; i < platform.length; i += 2)
            System.clearProperty(platform[i]);
    }

    /**
     * A multipart body: the fields, then the file field holding a zip whose repository/ and workspace/ hold the projects
     * Fraud and Churn, each with its rule service (an entry point), definitions and deployment instance.
     */
    static byte[] twoProjectsZip(String fileField, String... fields) throws Exception {
        // The zip holds the same two projects twice, under repository/ and workspace/, each top
        // folder given its own directory entry first.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            for (String folder : new String[] { "repository/", "workspace/" }) {
                out.putNextEntry(new java.util.zip.ZipEntry(folder));
                for (String p : new String[] { "Fraud", "Churn" }) {
                    // Name and content pairs: the project properties, a rule service with one
                    // entry point, two definition files, and the deployment instance whose entry
                    // repeats that entry point in signature form.
                    String[] files = { p + "/project.properties", "displayName=" + p + "\n",
                        p + "/Service/" + p + ".rsd", "name=" + p + "\nentryPoint.0=score|score|double|String\n",
                        p + "/Service/" + p + ".dd", "name=" + p + "DD\n", p + "/Service/" + p + ".sd", "name=" + p + "SD\n",
                        p + "/Service/DMP Config/Project Deployment Information Template Instance",
                        "<instance><value name=\"Rule Service Entry Point\" list=\"true\"><value name=\"entry\">score(String) : double</value></value></instance>" };
                    // Steps by two because files alternates entry names and their contents.
                    for (int i = 0; i < files.length; i += 2) {
                        out.putNextEntry(new java.util.zip.ZipEntry(folder + files[i]));
                        out.write(files[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                }
            }
        }
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // Text fields come first, each as its own part. Repeating a name, as the first import test
        // does with projectsPaths, gives several parts of that name.
        for (int i = 0; i < fields.length; i += 2)
            body.write(("--XB\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The file part comes last and carries the zip bytes raw. The boundary XB must match the
        // one in the callers' content type.
        body.write(("--XB\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"two.zip\"\r\nContent-Type: application/zip\r\n\r\n")
            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        body.write(zip.toByteArray());
        body.write("\r\n--XB--\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    /**
     * exchange answers with the status first and the body bytes second; the body is decoded as
     * UTF-8.
     */
    static String text(Object[] answer) {
        return answer[0] + " " + new String((byte[]) answer[1], java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void importsTheProjectsOfAZipAndDeploysThem() throws Exception {
        String[] platform = setUpImport();
        try {
            // Two projectsPaths fields select both projects by their properties files, and JSON is
            // accepted so the answer can carry the deployment messages.
            String text = text(host.exchange("POST", "/rest/blaze/repository", "multipart/form-data; boundary=XB",
                twoProjectsZip("uploadFile", "projectsPaths", "/Fraud/project.properties", "projectsPaths", "/Churn/project.properties"), "application/json"));
            assertTrue(text.startsWith("200") && text.contains("Deploying project Fraud is completed.")
                && text.contains("Deploying project Churn is completed."), text);
        } finally {
            clearImport(platform);
        }
    }

    @Test
    public void refusesAnImportWhoseAcceptHeaderItCannotAnswer() throws Exception {
        String text = text(host.exchange("POST", "/rest/blaze/repository", "multipart/form-data; boundary=XB",
            twoProjectsZip("uploadFile", "projectsPaths", "/Fraud/project.properties"), "application/*"));
        assertTrue(text.startsWith("406") && text.contains("RMA-REPOSITORY-Internal-Server-Error"), text);
    }

    @Test
    public void importsTheProjectsOfAZipReadByProjectsZipInTheBackground() throws Exception {
        String[] platform = setUpImport();
        try {
            String info = text(host.exchange("POST", "/rest/blaze/dm/projects-zip", "multipart/form-data; boundary=XB",
                twoProjectsZip("uploadFiles", "uploadParams", "{}"), NdActionsTestHost.INTERNAL));
            assertTrue(info.startsWith("200 "), info);
            // The answer is passed on as the second request's body, minus its first 4 characters
            // ("200 " is the status plus a space), with deployment switched on.
            String accepted = host.send("POST", "/rest/blaze/projects/?async=true", "application/json",
                info.substring(4).replace("\"deploymentEnabled\":false", "\"deploymentEnabled\":true"), NdActionsTestHost.INTERNAL);
            assertTrue(accepted.startsWith("202"), accepted);
            // the operations of the two projects end deployed
            java.util.regex.Matcher operation = java.util.regex.Pattern.compile("\"operationId\":\"([^\"]+)\"").matcher(accepted);
            // Collects the last status of each operation, so one assertion checks both
            // deployments.
            StringBuilder done = new StringBuilder();
            while (operation.find()) {
                String status = "";
                // Polls up to 100 times, sleeping 100 ms after each try, so each operation gets
                // about ten seconds before its last status is kept as it stands.
                for (int i = 0; i < 100 && !status.contains("\"done\":true"); i++, Thread.sleep(100))
                    status = host.send("GET", "/rest/blaze/operations/" + operation.group(1), null, null, "application/json");
                done.append(status);
            }
            assertTrue(done.toString().contains("Deploying project Fraud is completed.") && done.toString().contains("Deploying project Churn is completed."), done.toString());
            String listed = host.send("GET", "/rest/blaze/projects/", null, null, "application/json");
            // Each imported project is expected in the list with an id made of an underscore and
            // its name.
            assertTrue(listed.contains("\"id\":\"_Fraud\"") && listed.contains("\"id\":\"_Churn\""), listed);
        } finally {
            clearImport(platform);
        }
    }
}
