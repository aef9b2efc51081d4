/*
 * Drives a versioned folder repository end to end through a test host that serves the actions
 * servlet, a REST application and a workspace export servlet. The static setup runs once for the
 * class and leaves Rate at version 2 (rate 7, comment "rate raised", user alice). Every test then
 * shares that repository, the host and the two view ids, so several tests end by bringing Rate
 * back to its version 2 text. Actions are posted through explore and edit, and results are checked
 * both in the response text and in the .versions folder. There each entry keeps N.version files
 * and a versions.properties with latest, base and lock keys and per-version user and comment keys.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.handlers.NdProjectInfo;
import com.quarilix.rmaserver.handlers.daas.export.NdExportWorkspaceAsZipController;
import com.quarilix.rmaserver.server.java.dmp.NdAdvisorRmaDMPComponent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Version control of a versioned folder repository (its connection says versioned=true, user alice) through the
 * program: instance "Rate" of project "Pricing" is checked in new (version 1), checked out, edited in the editor and
 * checked in again (version 2) from the project explorer; then cancelling a check-out, the project's check-in
 * actions, the editor's history and older version, the version comparison, update and the repository download.
 */
class NdVersionControlTest {

    @TempDir
    static Path dir;

    /**
     * Shared by every test: started once in start and stopped once in stop.
     */
    static NdActionsTestHost host;
    /**
     * Working folder of the repository inside the temp directory; kept versions live under its
     * .versions subfolder, mirroring the entry paths.
     */
    static File root;
    /**
     * Working file of the Rate instance, read and overwritten directly by several tests.
     */
    static File rate;
    /**
     * View ids sent as view_id, so explorer commands and editor commands reach the views opened in
     * start.
     */
    static String explorer;
    static String editor;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing", "Leads");
        NdRepositoryConnection connection = session.getRepository().getRepositoryConnection();
        // With versioned=true on the connection args, check-ins are kept under .versions; user
        // alice is the name later found as 2.user and lock.user in versions.properties.
        connection.getConnectionArgs().put("versioned", "true");
        connection.setUser("alice");
        root = new File(dir.toFile(), "repository");
        // Rate starts with rate 5, which becomes the content of 1.version (asserted in
        // keepsTwoVersions).
        NdActionsTestHost.write(root, "Pricing/Rules/Rate", "<instance><name>Base rate</name><rate>5</rate></instance>");
        session.setProject(session.getRepository().openProject("/Pricing"));
        // the configured projects, as init_repository leaves them in the session
        NdProjectInfo leads = new NdProjectInfo();
        leads.setLocation("/Leads");
        session.getSessionProperties().setConfiguredRMAProjectList(new ArrayList<Object>(List.of(leads)));
        NdRmaView explorerView = NdActionsTestHost.view(session, "explorer", null);
        // Pointing the explorer view at the open Pricing project lets project-level commands such
        // as isProjectCheckedIn and update act on it.
        explorerView.setViewEntry(session.getProject());
        explorer = explorerView.getViewId();
        editor = NdActionsTestHost.view(session, "editor", null).getViewId();
        NdActionsTestHost.write(NdActionsTestHost.webapp(dir).toFile(), "WEB-INF/rma-config/ProjectConfiguration.xml",
            "<project-configuration type=\"RMA\"><project><display-name>Pricing</display-name><location>/Pricing</location></project>"
            + "<project><display-name>Leads</display-name><location>/Leads</location></project></project-configuration>");
        host = new NdActionsTestHost(dir, "/rma", session,
            ServletContainer.class.getName() + "?javax.ws.rs.Application=" + NdAdvisorRmaDMPComponent.class.getName(), "/rest/*",
            NdExportWorkspaceAsZipController.class.getName(), "/rmaExportWorkspace");
        rate = new File(root, "Pricing/Rules/Rate");

        // Setup order matters: a first check-in with comment "first rate" makes version 1 from
        // rate 5, then Rate is checked out, opened in the editor, node rate of section main is set
        // to 7 and the change is saved. The last check-in, with "rate raised", makes version 2;
        // the tests below assume exactly this state.
        assertTrue(explore("5", "first rate").contains("<status>success</status>"));
        assertTrue(explore("4", "").contains("<status>success</status>"));
        edit("1", "InstancePathParam", "/Pricing/Rules/Rate");
        edit("4");
        edit("13", "NodePathParam", "rate", "InstanceSectionNameParam", "main", "NodeValueParam", "7");
        edit("6");
        assertTrue(explore("5", "rate raised").contains("<status>success</status>"));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /** A project explorer command (commandId) on Rate, with a check-in comment. */
    static String explore(String command, String comment) throws Exception {
        // Every explorer command here acts on Rate alone, because the request data lists it as the
        // only location; the comment is sent in elm_checkInComments even when empty. The second
        // element of the host's answer is returned and read as the response text.
        return host.post("<rma-action id=\"proj_expl_commands\" view_id=\"" + explorer + "\"><action-request>"
            + "<param><param-name>commandId</param-name><param-value>" + command + "</param-value></param>"
            + "<param><param-name>elm_checkInComments</param-name><param-value>" + comment + "</param-value></param>"
            + "<data><locations><entry>/Pricing/Rules/Rate</entry></locations></data></action-request></rma-action>")[1];
    }

    static String edit(String code, String... params) throws Exception {
        // The command code comes first, then params as alternating names and values: edit("13",
        // "NodePathParam", "rate", ...) sends CommandCodeParam, 13, NodePathParam, rate, and so
        // on.
        List<String> all = new ArrayList<String>(List.of("CommandCodeParam", code));
        all.addAll(List.of(params));
        return host.post(NdActionsTestHost.action("rma_edit_instance_action", editor, all.toArray(new String[0])))[1];
    }

    static Properties versions(String path) throws Exception {
        Properties p = new Properties();
        // Reads the versions.properties kept for path under .versions; if no such file exists,
        // FileInputStream throws and the calling test fails.
        try (InputStream in = new FileInputStream(new File(root, ".versions/" + path + "/versions.properties"))) {
            p.load(in);
        }
        return p;
    }

    static String text(File f) throws Exception {
        // Decoded as UTF-8, the same charset the tests use when writing files.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void keepsTwoVersionsRefusesACheckInWithoutCheckOutAndCancelsACheckOut() throws Exception {
        Properties kept = versions("Pricing/Rules/Rate");
        assertEquals("2", kept.getProperty("latest"));
        assertEquals("alice", kept.getProperty("2.user"));
        assertEquals("rate raised", kept.getProperty("2.comment"));
        assertTrue(text(new File(root, ".versions/Pricing/Rules/Rate/1.version")).contains("<rate>5</rate>"));
        assertTrue(text(new File(root, ".versions/Pricing/Rules/Rate/2.version")).contains("<rate>7</rate>"));

        // After setup Rate is checked in and not checked out, so another check-in is refused with
        // a message about the latest version.
        String notCheckedOut = explore("5", "again");
        assertTrue(notCheckedOut.contains("not the latest version"), notCheckedOut);

        // Check out, overwrite by hand with rate 99, then cancel: cancelling brings back version
        // 2's rate 7 and removes lock.user.
        explore("4", "");
        Files.write(rate.toPath(), "<instance><name>Base rate</name><rate>99</rate></instance>".getBytes(StandardCharsets.UTF_8));
        assertTrue(explore("7", "").contains("<status>success</status>"));
        assertTrue(text(rate).contains("<rate>7</rate>") && versions("Pricing/Rules/Rate").getProperty("lock.user") == null);
        // With the lock already gone, a second cancel is refused because alice holds no check-out.
        String cancelledTwice = explore("7", "");
        assertTrue(cancelledTwice.contains("not checked out by alice"), cancelledTwice);
    }

    @Test
    void checksInTheProjectFileAndCancelsItsCheckOut() throws Exception {
        // With no kept versions for project.properties the project counts as new; writing a
        // version 1 locked by alice makes that flag disappear.
        String isNew = host.act("isProjectCheckedIn", explorer);
        assertTrue(isNew.contains("<projectIsNew>true</projectIsNew>"), isNew);
        NdActionsTestHost.write(root, ".versions/Pricing/project.properties/1.version", "displayName=Pricing\n",
            ".versions/Pricing/project.properties/versions.properties", "latest=1\nbase=1\n1.user=bob\nlock.user=alice\n");
        assertFalse(host.act("isProjectCheckedIn", explorer).contains("projectIsNew"));

        NdActionsTestHost.write(root, "Pricing/Boms/Customer.javabom", "com.example.Customer\n");
        // The message becomes the comment of version 2, since version 1 was written by hand just
        // above.
        String checkedIn = host.act("checkInProjectFile", explorer, "checkInMessage", "project settled");
        assertTrue(checkedIn.contains("<status>success</status>"), checkedIn);
        assertEquals("project settled", versions("Pricing/project.properties").getProperty("2.comment"));
        // its new BOM is checked in with it
        assertEquals("1", versions("Pricing/Boms/Customer.javabom").getProperty("latest"));

        // Resets project.properties to version 2, still locked by alice, and then changes the
        // working file, so the cancel must restore 2.version's text exactly.
        NdActionsTestHost.write(root, ".versions/Pricing/project.properties/versions.properties",
            "latest=2\nbase=2\nlock.user=alice\n", ".versions/Pricing/project.properties/2.version", "displayName=Pricing\n");
        Files.write(new File(root, "Pricing/project.properties").toPath(), "displayName=Changed\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(host.act("cancelCheckOutProjectFile", explorer).contains("<status>success</status>"));
        assertEquals("displayName=Pricing\n", text(new File(root, "Pricing/project.properties")));
    }

    @Test
    void showsTheHistoryAndAnOlderVersionInTheEditor() throws Exception {
        // Rate is opened in the editor before asking for its history, which lists alice's version
        // 2 and the comment of the first check-in.
        edit("1", "InstancePathParam", "/Pricing/Rules/Rate");
        String history = edit("14");
        assertTrue(history.contains("comment=\"first rate\"") && history.contains("number=\"2\"") && history.contains("author=\"alice\""), history);
        // InstanceVersionParam loads a kept version: version 1 shows the old value 5, while
        // version 9, never written, is answered with a message.
        String older = edit("2", "InstanceVersionParam", "1");
        assertTrue(older.contains("nodeValue=\"5\""), older);
        String missing = edit("2", "InstanceVersionParam", "9");
        assertTrue(missing.contains("No version 9"), missing);
    }

    @Test
    void comparesVersionOneAndTwo() throws Exception {
        // Version 1 and version 2 differ only in node rate, so the answer marks it modified and
        // shows both values, 5 and 7.
        String compared = host.act("compare_instance_versions", explorer, "instancePath", "/Pricing/Rules/Rate",
            "versionCompareId1", "1", "versionCompareId2", "2");
        assertTrue(compared.contains("<modify value=\"1\"/>") && compared.contains("<diffText isValueNull=\"false\">rate</diffText>")
            && compared.contains("nodeValue=\"5\"") && compared.contains("nodeValue=\"7\""), compared);
    }

    @Test
    void updateBringsTheWorkingFolderToTheLatestVersion() throws Exception {
        // project Leads: Limit has version 1 (kept by another user's check-in), its working copy is stale, Terms is gone
        NdActionsTestHost.write(root, "Leads/Rules/Limit", "<instance><limit>1</limit></instance>",
            ".versions/Leads/Rules/Limit/1.version", "<instance><limit>500</limit></instance>",
            ".versions/Leads/Rules/Limit/versions.properties", "latest=1\nbase=1\n1.user=bob\n",
            ".versions/Leads/Rules/Terms/1.version", "<instance><days>30</days></instance>",
            ".versions/Leads/Rules/Terms/versions.properties", "latest=1\nbase=1\n1.user=bob\n");
        // the open project Pricing, checked in, is brought up to date too: Rate edited by hand goes back to version 2
        File pricingVersions = new File(root, ".versions/Pricing/project.properties");
        // Keeps a version 1 equal to the current project.properties text, so Pricing counts as
        // checked in and is included in the update.
        NdActionsTestHost.write(pricingVersions, "1.version", text(new File(root, "Pricing/project.properties")),
            "versions.properties", "latest=1\nbase=1\n1.user=alice\n");
        // A hand edit the update must undo, bringing back version 2's rate 7.
        Files.write(rate.toPath(), "<instance><rate>1</rate></instance>".getBytes(StandardCharsets.UTF_8));
        String updated = host.act("update_all_projects", explorer);
        assertTrue(updated.contains("<status>success</status>"), updated);
        // Limit's stale working copy is replaced by the kept value 500, and Terms, which had no
        // working file, is written from its version 1.
        assertTrue(text(new File(root, "Leads/Rules/Limit")).contains("<limit>500</limit>"));
        assertTrue(text(new File(root, "Leads/Rules/Terms")).contains("<days>30</days>"));
        assertTrue(text(rate).contains("<rate>7</rate>"));
        // Removes the project.properties version folder written above, so the tests sharing this
        // repository find no kept versions for it again.
        for (File f : pricingVersions.listFiles())
            f.delete();
        pricingVersions.delete();
    }

    @Test
    void updateProjectBringsBackTheProjectsChangedFiles() throws Exception {
        // Fee's working copy is stale against its version 1 (bob's check-in), Rate was edited by hand after version 2
        NdActionsTestHost.write(root, "Pricing/Rules/Fee", "<instance><fee>1</fee></instance>",
            ".versions/Pricing/Rules/Fee/1.version", "<instance><fee>20</fee></instance>",
            ".versions/Pricing/Rules/Fee/versions.properties", "latest=1\nbase=1\n1.user=bob\n");
        Files.write(rate.toPath(), "<instance><rate>2</rate></instance>".getBytes(StandardCharsets.UTF_8));
        // Updating the project from the explorer reaches every changed file of Pricing, not only
        // the Rate location in the request: Fee gets bob's 20 and Rate gets back 7.
        String updated = explore("6", "");
        assertTrue(updated.contains("<status>success</status>"), updated);
        assertTrue(text(new File(root, "Pricing/Rules/Fee")).contains("<fee>20</fee>") && text(rate).contains("<rate>7</rate>"));
    }

    @Test
    void downloadsTheRepositoryAsAZip() throws Exception {
        // exchange answers with the status code first and the body bytes second; the REST download
        // is a zip whose entries include Rate's working file.
        Object[] rest = host.exchange("GET", "/rest/blaze/repository", null, null, "application/octet-stream");
        assertEquals(200, rest[0]);
        assertTrue(zipEntries((byte[]) rest[1]).contains("Pricing/Rules/Rate"));
        // The workspace export of component Pricing also packs the .versions folder, so Rate's
        // 2.version is among its entries.
        Object[] export = host.exchange("GET", "/rmaExportWorkspace?component_name=Pricing", null, null, null);
        assertTrue(zipEntries((byte[]) export[1]).contains(".versions/Pricing/Rules/Rate/2.version"));
        String info = host.act("exportWorkspaceInfo", explorer);
        assertTrue(info.contains("<isRepositoryDownloadAllowed>true</isRepositoryDownloadAllowed>"), info);
    }

    static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Entries are read in stream order until getNextEntry returns null; only their names
            // are collected, and contents are skipped.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                names.add(e.getName());
        }
        return names;
    }
}
