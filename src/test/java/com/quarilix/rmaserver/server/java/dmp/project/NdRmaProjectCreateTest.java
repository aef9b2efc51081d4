package com.quarilix.rmaserver.server.java.dmp.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Creating, renaming, reading and deleting a project through the projects endpoints, in the session of a user
 * signed in with the DaaS preference (ENABLE_DAAS) on.
 */
public class NdRmaProjectCreateTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static final String TEMPLATE = "Project Templates/Basic Decision Service Folder/Basic Decision Service";

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("DMP_HOME", new File(dir.toFile(), "home").getPath());
        System.setProperty("com.quarilix.dmp.dir", new File(dir.toFile(), "dmp").getPath());
        // what the platform's start leaves in its folder: the component's descriptor and its UI contributions
        NdActionsTestHost.write(NdStandardDMPEndpoints._COMPONENT_JSON_FILE.getParentFile(), "component.json", "{}",
            NdStandardDMPEndpoints.MULTI_PROJECT_UI_CONTRIBUTIONS_FILE.getName(), "[]");
        // the workspace: the basic decision service template (a rule service definition) and the project signed in to
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Decision Service");
        NdActionsTestHost.write(new File(dir.toFile(), "repository"), TEMPLATE + "/template.properties", "displayName=Basic Decision Service",
            TEMPLATE + "/Excluded from RMA/defaultRsd.rsd", "name=defaultRsd",
            "Excluded from RMA/defaultRsd", "", "Excluded from RMA/Entry Point Group Template", "");
        // as signing in leaves it: DaaS on (from the ENABLE_DAAS preference), the configured projects, the project open
        session.getSessionProperties().setDaaSEnabled(true);
        session.getSessionProperties().setConfiguredRMAProjectList(new ArrayList<Object>());
        session.setProject(session.getRepository().openProject("/Decision Service"));
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("DMP_HOME");
        System.clearProperty("com.quarilix.dmp.dir");
    }

    @Test
    public void createsRenamesReadsAndDeletesAProject() throws Exception {
        String created = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Pricing\",\"description\":\"prices\"}");
        assertTrue(created.startsWith("201") && created.contains("\"id\":\"_Pricing\"") && created.contains("\"rsdName\":\"defaultRsd\""), created);
        String renamed = host.send("PUT", "/rest/blaze/projects/_Pricing", "application/json", "{\"name\":\"Prices\",\"description\":\"all prices\"}");
        assertTrue(renamed.startsWith("200"), renamed);
        String read = host.send("GET", "/rest/blaze/projects/_Pricing", null, null);
        assertTrue(read.startsWith("200") && read.contains("\"name\":\"Prices\"") && read.contains("\"description\":\"all prices\""), read);
        String deleted = host.send("DELETE", "/rest/blaze/projects/_Pricing", null, null);
        assertTrue(deleted.startsWith("204"), deleted);
        String list = host.send("GET", "/rest/blaze/projects/", null, null);
        assertTrue(list.startsWith("200") && !list.contains("_Pricing"), list);
    }

    @Test
    public void showsANewProjectInTheLifecycleAndRefusesToStageItUnconfigured() throws Exception {
        String created = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Claims\"}");
        assertTrue(created.startsWith("201"), created);
        String lifecycle = host.send("GET", "/rest/blaze/projects-lifecycle/", null, null);
        assertTrue(lifecycle.startsWith("200") && lifecycle.contains("\"id\":\"_Claims\"")
            && lifecycle.contains("\"projectLifeCycleStatus\":\"NEW\""), lifecycle);
        String staged = host.send("PUT", "/rest/blaze/projects-lifecycle/staging", "application/json",
            "[{\"projectId\":\"_Claims\",\"action\":\"ADD\"}]");
        assertTrue(staged.startsWith("400") && staged.contains("Claims is not configured"), staged);
        assertTrue(host.send("DELETE", "/rest/blaze/projects/_Claims", null, null).startsWith("204"));
    }

    @Test
    public void refusesAProjectNameWithInvalidCharacters() throws Exception {
        String answer = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Pri*ing\"}");
        assertTrue(answer.startsWith("400") && answer.contains("not allowed"), answer);
    }
}
