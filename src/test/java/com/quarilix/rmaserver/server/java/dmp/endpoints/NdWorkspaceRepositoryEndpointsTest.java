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

    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        // the platform's home (its component file), folder (its UI contributions) and data (the jars of a function)
        System.setProperty("DMP_HOME", dir.resolve("home").toString());
        System.setProperty("com.quarilix.dmp.dir", dir.resolve("dmp").toString());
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

    @Test
    public void importsTheProjectOfAZipAndDeploysIt() throws Exception {
        // the platform's environment, its folder of project jars, its root (as its repository folder), the host's deploy folder
        String[] platform = { "DMP_ENV", "design", "ADVISOR_PROJECT_JARS_DIR", dir.resolve("data/DMP-INF/projectJars").toString(),
            "DMP_ROOT_DIR", System.getProperty("DMP_REPO_DIR"),
            "wtp.deploy", dir.resolve("wtp/deploy").toString() };
        for (int i = 0; i < platform.length; i += 2)
            System.setProperty(platform[i], platform[i + 1]);
        // the import signs in anew: the repository's connection and its single project, the Decision Executor (with
        // its folder and the common project, as shipped)
        NdActionsTestHost.write(dir.resolve("repository").toFile(), "Decision Executor/project.properties", "displayName=Decision Executor\n",
            "Decision Executor Folder/Excluded from RMA/defaultRsd", "", "Common DM Project Folder/Common DM Project/project.properties",
            "displayName=Common DM Project\n");
        NdActionsTestHost.write(NdActionsTestHost.webapp(dir).toFile(), "connections/repository.properties",
            "repositoryFolder=" + dir.resolve("repository").toString().replace('\\', '/') + "\n", "WEB-INF/rma-config/ProjectConfiguration.xml",
            "<project-configuration type=\"RMA\"><project><display-name>Decision Executor</display-name><location>/Decision Executor</location>"
                + "</project></project-configuration>");
        // and its preferences with DaaS on
        Path preferences = NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config/Preferences.xml");
        java.nio.file.Files.write(preferences, new String(java.nio.file.Files.readAllBytes(preferences), java.nio.charset.StandardCharsets.UTF_8)
            .replace("<name>ENABLE_DAAS</name><value>false", "<name>ENABLE_DAAS</name><value>true").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try {
            java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                for (String folder : new String[] { "repository/", "workspace/" }) {
                    out.putNextEntry(new java.util.zip.ZipEntry(folder));
                    String[] files = { "Fraud/project.properties", "displayName=Fraud\n",
                        "Fraud/Service/Fraud.rsd", "name=Fraud\nentryPoint.0=score|score|double|String\n",
                        "Fraud/Service/Fraud.dd", "name=FraudDD\n", "Fraud/Service/Fraud.sd", "name=FraudSD\n",
                        "Fraud/Service/DMP Config/Project Deployment Information Template Instance",
                        "<instance><value name=\"Rule Service Entry Point\" list=\"true\"><value name=\"entry\">score(String) : double</value></value></instance>" };
                    for (int i = 0; i < files.length; i += 2) {
                        out.putNextEntry(new java.util.zip.ZipEntry(folder + files[i]));
                        out.write(files[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                }
            }
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            body.write(("--XB\r\nContent-Disposition: form-data; name=\"projectsPaths\"\r\n\r\n/Fraud/project.properties\r\n--XB\r\n"
                + "Content-Disposition: form-data; name=\"uploadFile\"; filename=\"fraud.zip\"\r\nContent-Type: application/zip\r\n\r\n")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            body.write(zip.toByteArray());
            body.write("\r\n--XB--\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            Object[] answer = host.exchange("POST", "/rest/blaze/repository", "multipart/form-data; boundary=XB", body.toByteArray(), "application/json");
            String text = answer[0] + " " + new String((byte[]) answer[1], java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(text.startsWith("200") && text.contains("Deploying project Fraud is completed."), text);
        } finally {
            for (int i = 0; i < platform.length; i += 2)
                System.clearProperty(platform[i]);
        }
    }
}
