package com.quarilix.rmaserver.handlers.daas.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Uploading a project's rules through the upload component at /rmaUploadRules, as web.xml hosts it. */
public class NdUploadRulesControllerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The platform's data folder with its workspace and repository folders and their backups (repo/DMP-INF).
        File data = new File(dir.toFile(), "data");
        for (String folder : new String[] { "DMP-INF/repository", "DMP-INF/workspace", "repo/DMP-INF/repository", "repo/DMP-INF/workspace" })
            new File(data, folder).mkdirs();
        System.setProperty("DMP_DATA_DIR", data.getPath());
        System.setProperty("RMA_DEPLOY_DIR", new File(dir.toFile(), "deployments").getPath());
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing");
        session.setProject(session.getRepository().openProject(NdLocationFactory.createLocation("/Pricing")));
        host = new NdActionsTestHost(dir, session, NdUploadRulesController.class.getName(), "/rmaUploadRules");
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("DMP_DATA_DIR");
        System.clearProperty("RMA_DEPLOY_DIR");
        host.stop();
    }

    private static String upload(String fileName, byte[] content) throws Exception {
        String body = NdActionsTestHost.multipart("b20", "uploadFile", fileName, new String(content, StandardCharsets.ISO_8859_1),
            "selected_project_path", "/Pricing");
        Object[] answer = host.exchange("POST", "/rmaUploadRules", "multipart/form-data; boundary=b20",
            body.getBytes(StandardCharsets.ISO_8859_1), null);
        return answer[0] + " " + new String((byte[]) answer[1], StandardCharsets.UTF_8);
    }

    private static byte[] rulesZip(String rsd) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[] entries = { "workspace/", null, "repository/", null, "repository/Pricing/project.properties", "displayName=Pricing\n",
                "workspace/Pricing/Services/Quote.rsd", rsd, "workspace/Pricing/Services/Deploy.dd", "deploymentEnvironment=Dev\n" };
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null)
                    zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void importsTheUploadedRulesIntoTheProjectAndAgainOnARepeatedUpload() throws Exception {
        String answer = upload("rules.zip", rulesZip("name=Quote\nentryPoint.0=quote|quote|Decision|Applicant\n"));
        assertTrue(answer.contains("<uploadRulesFileName>rules.zip</uploadRulesFileName>"), answer);
        Path rsd = dir.resolve("repository/Pricing/Services/Quote.rsd");
        assertTrue(new String(Files.readAllBytes(rsd), StandardCharsets.UTF_8).contains("entryPoint.0=quote"));
        answer = upload("rules.zip", rulesZip("name=Quote\nentryPoint.0=rate|rate|Rate|Applicant\n"));
        assertTrue(answer.contains("<uploadRulesFileName>rules.zip</uploadRulesFileName>"), answer);
        assertTrue(new String(Files.readAllBytes(rsd), StandardCharsets.UTF_8).contains("entryPoint.0=rate"));
        // An upload that is no zip is refused.
        answer = upload("rules.txt", "not an archive".getBytes(StandardCharsets.UTF_8));
        assertTrue(answer.contains("Uploading rules requires a zip file."), answer);
    }
}
