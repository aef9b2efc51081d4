package com.quarilix.rmaserver.handlers.daas.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.NdDaasTestHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exporting the workspace as a zip through the export component, then asking the actions
 * servlet for the status of that export.
 */
public class NdExportWorkspaceTest {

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
        new File(root, "Pricing/Rules").mkdirs();
        Files.write(new File(root, "Pricing/Rules/Discounts").toPath(),
            "<instance template=\"Generic Ruleset\"/>".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.openProject(NdLocationFactory.createLocation("/Pricing")));
        host = new NdDaasTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void exportsTheWorkspaceAndReportsItCompleted() throws Exception {
        Object[] answer = host.send("GET", "/rmaExportWorkspace?download_option=download_workspace&component_name=test", null, null);
        assertEquals(200, answer[0]);
        Set<String> names = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) answer[1]))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                names.add(e.getName());
        }
        assertTrue(names.contains("Pricing/Rules/Discounts"), names.toString());
        assertTrue(names.contains("exportedProjectLocation.txt"), names.toString());

        String status = host.postAction(NdDaasTestHost.action("exportWorkspaceStatus"));
        assertTrue(status.contains(">exportWorkspaceCompleted<"), status);
        // A finished status is cleared once it has been reported.
        assertTrue(host.postAction(NdDaasTestHost.action("exportWorkspaceStatus")).contains(">cleared<"));
    }

    @Test
    public void refusesARepositoryDownloadOfAnUnversionedRepository() throws Exception {
        host.send("GET", "/rmaExportWorkspace?component_name=test", null, null);
        String status = host.postAction(NdDaasTestHost.action("exportWorkspaceStatus"));
        assertTrue(status.contains("Downloading the repository is not supported"), status);
    }
}
