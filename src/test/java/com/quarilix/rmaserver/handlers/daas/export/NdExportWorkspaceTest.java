/*
 * Downloads the workspace as a zip from the export controller at /rmaExportWorkspace, lists the
 * archive's entry names, and then asks the actions servlet for the export status through
 * exportWorkspaceStatus. Setup writes one ruleset file under project Pricing and opens that
 * project in the session, so the archive is expected to hold Pricing/Rules/Discounts next to an
 * exportedProjectLocation.txt entry. Both tests share one host and session.
 */
package com.quarilix.rmaserver.handlers.daas.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.ByteArrayInputStream;
import java.io.File;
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

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing");
        // This is the one ruleset file the archive is expected to contain as
        // Pricing/Rules/Discounts.
        NdActionsTestHost.write(new File(dir.toFile(), "repository"), "Pricing/Rules/Discounts", "<instance template=\"Generic Ruleset\"/>");
        session.setProject(session.getRepository().openProject(NdLocationFactory.createLocation("/Pricing")));
        host = new NdActionsTestHost(dir, session, "com.quarilix.rmaserver.handlers.daas.export.NdExportWorkspaceAsZipController",
            "/rmaExportWorkspace");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void exportsTheWorkspaceAndReportsItCompleted() throws Exception {
        // exchange answers the status and the body; assertEquals against the int 200 boxes it, so
        // answer[0] must be an Integer.
        Object[] answer = host.exchange("GET", "/rmaExportWorkspace?download_option=download_workspace&component_name=test", null, null, null);
        assertEquals(200, answer[0]);
        Set<String> names = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) answer[1]))) {
            // Reads entries until getNextEntry returns null and keeps only their names.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                names.add(e.getName());
        }
        assertTrue(names.contains("Pricing/Rules/Discounts"), names.toString());
        assertTrue(names.contains("exportedProjectLocation.txt"), names.toString());

        // The status is read after the download has finished.
        String status = host.act("exportWorkspaceStatus", null);
        assertTrue(status.contains(">exportWorkspaceCompleted<"), status);
        // A finished status is cleared once it has been reported.
        assertTrue(host.act("exportWorkspaceStatus", null).contains(">cleared<"));
    }

    @Test
    public void refusesARepositoryDownloadOfAnUnversionedRepository() throws Exception {
        // No download_option is sent and the response is ignored; the outcome is read from the
        // status action instead.
        host.exchange("GET", "/rmaExportWorkspace?component_name=test", null, null, null);
        String status = host.act("exportWorkspaceStatus", null);
        assertTrue(status.contains("Downloading the repository is not supported"), status);
    }
}
