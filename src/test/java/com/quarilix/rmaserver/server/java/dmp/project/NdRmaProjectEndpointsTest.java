/*
 * Serves the projects endpoints on a session over one project, Pricing, whose repository holds a
 * Notes file. Tests check that creating is refused with DaaS off, that the project list is empty,
 * and that an unknown id gives 404. They also check that uploaded asset content replaces the file
 * on disk, with an uploaded instance tied to the template of the instance already stored.
 * DMP_INTERNAL_REST_ENABLED is set only around the upload requests.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The projects endpoints as the Jersey application serves them.
 */
public class NdRmaProjectEndpointsTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * Kept so the instance test can open the project and generate an instance through the
     * repository.
     */
    static com.quarilix.rma.NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        // the platform home, and the platform folder with the UI contributions the platform's start leaves
        System.setProperty("DMP_HOME", dir.resolve("home").toString());
        System.setProperty("com.quarilix.dmp.dir", dir.resolve("dmp").toString());
        // An empty array: no multi-project UI contributions.
        NdActionsTestHost.write(dir.resolve("dmp").toFile(), "DMP-INF/multiProjectUIContributions.json", "[]");
        session = NdActionsTestHost.session(dir, true, "Pricing");
        host = NdActionsTestHost.rest(dir, session);
        // Written after the host is built; the upload test replaces "first draft" with "second
        // draft".
        NdActionsTestHost.write(dir.resolve("repository").toFile(), "Pricing/Notes", "first draft");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        // Only these two are set in start; the upload tests clear their own property.
        System.clearProperty("DMP_HOME");
        System.clearProperty("com.quarilix.dmp.dir");
    }

    @Test
    public void refusesToCreateAProjectWithDaasOff() throws Exception {
        String answer = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Quotes\"}");
        // The session does not have DaaS enabled, so creating a project is not allowed.
        assertTrue(answer.startsWith("405") && answer.contains("This method is not allowed for projects."), answer);
    }

    @Test
    public void listsTheProjectsOfTheComponent() throws Exception {
        String list = host.send("GET", "/rest/blaze/projects/", null, null);
        // The component's project list is empty.
        assertTrue(list.startsWith("200") && list.contains("\"decisionModelerProjectInfos\":[]"), list);
    }

    @Test
    public void answersNotFoundForAnUnknownProject() throws Exception {
        String answer = host.send("GET", "/rest/blaze/projects/no-such-project", null, null);
        // The message names the unknown id.
        assertTrue(answer.startsWith("404") && answer.contains("no-such-project"), answer);
    }

    @Test
    public void savesTheUploadedContentOfAnAsset() throws Exception {
        // The internal REST setting is on only for this request; finally clears it even if the
        // request fails.
        System.setProperty("DMP_INTERNAL_REST_ENABLED", "true");
        String answer;
        try {
            // A multipart body with boundary Bnd: an itemFile part named Notes holding the new
            // content, and the itemPath of the file it replaces.
            answer = host.send("PUT", "/rest/blaze/projects/_Pricing/assets", "multipart/form-data; boundary=Bnd",
                NdActionsTestHost.multipart("Bnd", "itemFile", "Notes", "second draft", "itemPath", "/Pricing/Notes"));
        } finally {
            System.clearProperty("DMP_INTERNAL_REST_ENABLED");
        }
        assertTrue(answer.startsWith("200"), answer);
        // The uploaded content replaced the file in the repository.
        assertEquals("second draft", new String(Files.readAllBytes(dir.resolve("repository/Pricing/Notes")), StandardCharsets.UTF_8));
    }

    @Test
    public void savesAnUploadedInstanceFileUnderItsOwnTemplate() throws Exception {
        // an instance made from a template of the project names it by its uuid
        NdActionsTestHost.write(dir.resolve("repository").toFile(), "Pricing/Rate", "<template name=\"Rate\" uuid=\"6f1c2b7e-3a55-4c1e-9d2a-1b2c3d4e5f60\">"
            + "<value name=\"rate\">5</value></template>");
        // Opens Pricing and generates an instance named Gold from the template Rate in the
        // project's first directory.
        com.quarilix.rma.NdRmaProject pricing = session.getRepository().openProject("/Pricing");
        ((com.quarilix.rma.TemplateFileContentSource) pricing.lookupEntryByLocation(
            com.quarilix.repository.naming.NdLocationFactory.createLocation("/Pricing/Rate"))).generateInstance(pricing.getDirectories(false)[0], "Gold");
        System.setProperty("DMP_INTERNAL_REST_ENABLED", "true");
        String answer;
        String unnamed;
        try {
            // The uploaded instance names a different template uuid from the one stored for Gold.
            answer = host.send("PUT", "/rest/blaze/projects/_Pricing/assets", "multipart/form-data; boundary=Bnd", NdActionsTestHost.multipart(
                "Bnd", "itemFile", "Gold", "<instance template='aaaaaaaa-bbbb-4ccc-8ddd-eeeeeeeeeeee'><rate>7</rate></instance>", "itemPath", "/Pricing/Gold"));
            // A second upload whose instance names no template at all.
            unnamed = host.send("PUT", "/rest/blaze/projects/_Pricing/assets", "multipart/form-data; boundary=Bnd",
                NdActionsTestHost.multipart("Bnd", "itemFile", "Gold", "<instance><rate>8</rate></instance>", "itemPath", "/Pricing/Gold"));
        } finally {
            System.clearProperty("DMP_INTERNAL_REST_ENABLED");
        }
        assertTrue(answer.startsWith("200"), answer);
        // The saved file carries the uuid of Rate, the stored instance's template, in place of the
        // uploaded one.
        assertEquals("<instance template='6f1c2b7e-3a55-4c1e-9d2a-1b2c3d4e5f60'><rate>7</rate></instance>",
            new String(Files.readAllBytes(dir.resolve("repository/Pricing/Gold")), StandardCharsets.UTF_8));
        // Without a template attribute the upload is refused with 400.
        assertTrue(unnamed.startsWith("400") && unnamed.contains("Could not find a valid project id."), unnamed);
    }
}
