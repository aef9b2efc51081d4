/*
 * Posts rules archives to the platform upload and deploy endpoints of a REST host that opens its
 * session from the web application's project configuration. start() sets the platform folders and
 * environment as system properties and writes a session for the Decision Executor. It then creates
 * the data, repository and workspace folders, the project configuration and the repository
 * connection file under the test webapp. Every test builds its multipart body by hand and reads
 * the status code and body back; stop() stops the host and clears the properties.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules upload of the platform endpoints, as the Jersey application serves it: the REST session opens the
 * one project the web application's project configuration names, the Decision Executor.
 */
public class NdAdvisorRmaDMPEndpointsTest {

    /**
     * Shared by all tests, so uploads and deployments from one test stay in place for the next.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // the platform home, in this test's folder
        System.setProperty("DMP_HOME", dir.resolve("home").toString());
        // the folder rule services are deployed to
        System.setProperty("RMA_DEPLOY_DIR", dir.resolve("deployments").toString());
        // The platform data folder; the deployment-jars list and the DMP-INF folders below are
        // created inside it.
        System.setProperty("com.quarilix.dmp.dir", dir.resolve("data").toString());
        // the platform's environment as the start sets it: deployments go to the webapps folder beside wtp.deploy,
        // the platform's list of jars a function is built with, and the host the services answer on
        System.setProperty("DMP_ENV", "design");
        System.setProperty("wtp.deploy", dir.resolve("server/wtpwebapps").toString());
        System.setProperty("OPENSHIFT_APP_DNS", "127.0.0.1:8080");
        // A deployment-jars list whose two jar lists are empty.
        NdActionsTestHost.write(dir.resolve("data").toFile(), "DMP-INF/deploymentJars/bkmdeploymentjars.json", "{\"basic\": [], \"basicXml\": []}");
        // The returned session is not kept; the host is built with a null session and opens its
        // own from the files written here.
        NdActionsTestHost.session(dir, true, "Decision Executor");
        host = NdActionsTestHost.rest(dir, null);
        // the platform's data folder, with its repository and workspace folders, and the platform folder holding the
        // UI contributions the platform's start leaves (read before each write)
        Files.createDirectories(dir.resolve("data/DMP-INF/repository"));
        Files.createDirectories(dir.resolve("data/DMP-INF/workspace"));
        // An empty JSON array, so reading the contributions before a write finds no entries.
        Files.write(dir.resolve("data/DMP-INF/multiProjectUIContributions.json"), "[]".getBytes(StandardCharsets.UTF_8));
        // The configuration names exactly one project, at /Decision Executor.
        Path config = NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config/ProjectConfiguration.xml");
        Files.write(config, ("<project-configuration type=\"RMA\"><project><display-name>Decision Executor</display-name>"
            + "<location>/Decision Executor</location></project></project-configuration>").getBytes(StandardCharsets.UTF_8));
        Path connections = Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("connections"));
        // Backslashes are turned into slashes because a properties file reads a backslash as an
        // escape, which would break a Windows path.
        Files.write(connections.resolve("repository.properties"),
            ("repositoryFolder=" + dir.resolve("repository").toString().replace("\\", "/")).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Clears each property start() set; DMP_DATA_DIR and the files stay behind.
     */
    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("RMA_DEPLOY_DIR");
        System.clearProperty("com.quarilix.dmp.dir");
        System.clearProperty("DMP_HOME");
        System.clearProperty("DMP_ENV");
        System.clearProperty("wtp.deploy");
        System.clearProperty("OPENSHIFT_APP_DNS");
    }

    /** The rules of the Decision Executor: a rule service with one entry point (unless not), its deployment and system. */
    private static byte[] rulesZip(boolean withEntryPoint) throws Exception {
        // A directory entry for workspace/ comes first, then path/content pairs read in steps of
        // two.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("workspace/"));
            zip.closeEntry();
            String[] files = {
                "repository/Decision Executor/project.properties", "displayName=Decision Executor\n",
                "workspace/Decision Executor/Service/Pricing.rsd", "name=Pricing\n" + (withEntryPoint ? "entryPoint.0=price|price|double|String\n" : ""),
                "workspace/Decision Executor/Service/Pricing.dd", "deploymentEnvironment=Java\n",
                "workspace/Decision Executor/Service/Pricing.sd", "deploymentEnvironment=Java\n" };
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String upload(boolean withEntryPoint, String... fields) throws Exception {
        // Each field pair becomes a form-data part, then the archive follows as the uploadFile
        // part and a closing boundary ending in "--". For example, ("deployAfterUpload", "true")
        // adds one part before the file.
        String boundary = "rulesBoundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2)
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
                + "\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"rules.zip\"\r\n"
            + "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(rulesZip(withEntryPoint));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // exchange returns the status code at index 0 and the body bytes at index 1; they are
        // joined with a space so the status can be checked as a prefix.
        Object[] answer = host.exchange("POST", "/rest/blazeAdvisor/uploadRules", "multipart/form-data; boundary=" + boundary,
            body.toByteArray(), "application/json");
        return answer[0] + " " + new String((byte[]) answer[1], StandardCharsets.UTF_8);
    }

    @Test
    public void uploadsTheRulesTwiceInARow() throws Exception {
        String first = upload(true);
        assertTrue(first.startsWith("201") && first.contains("uploadStatistics"), first);
        // A second upload of the same project must also return 201, not fail because the first one
        // is already there.
        String second = upload(true);
        assertTrue(second.startsWith("201") && second.contains("uploadStatistics"), second);
    }

    @Test
    public void deploysTheRuleServiceAfterAnUploadAndOverRest() throws Exception {
        String uploaded = upload(true, "deployAfterUpload", "true");
        // The WSDL URL expected after deployment: its host and port are those OPENSHIFT_APP_DNS
        // gives, and its context is _Decision_Executor.
        String wsdl = "http://127.0.0.1:8080/_Decision_Executor/RmaDynamicWebService/solutionid?wsdl";
        assertTrue(uploaded.startsWith("201") && uploaded.contains("\"wsdlUrl\":\"" + wsdl + "\""), uploaded);
        String boundary = "deployBoundary";
        // A form whose only field is "comment".
        Object[] answer = host.exchange("POST", "/rest/blazeAdvisor/deployRuleService", "multipart/form-data; boundary=" + boundary,
            ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\nfirst\r\n--" + boundary + "--\r\n")
                .getBytes(StandardCharsets.UTF_8), "application/json");
        String deployed = answer[0] + " " + new String((byte[]) answer[1], StandardCharsets.UTF_8);
        assertTrue(deployed.startsWith("200") && deployed.contains("\"projectName\":\"Decision Executor\""), deployed);
        // the war beside the server's deploy folder, the service's endpoints in the platform home's component file
        String component = new String(Files.readAllBytes(dir.resolve("home/DMP-INF/component.json")), StandardCharsets.UTF_8);
        // The component file under DMP_HOME must list the REST path of the "price" entry point
        // under the service's context.
        assertTrue(Files.isRegularFile(dir.resolve("server/webapps/_Decision_Executor.war"))
            && component.contains("/_Decision_Executor/rest/price"), component);
    }

    @Test
    public void refusesRulesWithoutARuleServiceToDeploy() throws Exception {
        // An archive whose service has no entry point gets 400, with the message saying no valid
        // project was found.
        String answer = upload(false);
        assertTrue(answer.startsWith("400") && answer.contains("No valid projects were found in the imported zip file."), answer);
    }
}
