package com.quarilix.rmaserver.server.java.dmp.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NdRmaProjectCreateTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("DMP_DATA_DIR", new File(dir.toFile(), "data").getPath());
        System.setProperty("com.quarilix.dmp.dir", new File(dir.toFile(), "dmp").getPath());
        File ui = com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints.MULTI_PROJECT_UI_CONTRIBUTIONS_FILE;
        ui.getParentFile().mkdirs();
        java.nio.file.Files.write(ui.toPath(), "[]".getBytes());
        NdRmaSession session = NdActionsTestHost.session(dir, true);
        String t = "Project Templates/Basic Decision Service Folder/Basic Decision Service";
        NdActionsTestHost.write(new File(dir.toFile(), "repository"), t + "/template.properties", "displayName=Basic Decision Service",
            t + "/Excluded from RMA/defaultRsd.rsd", "name=defaultRsd", "Excluded from RMA/defaultRsd", "", "Excluded from RMA/Entry Point Group Template", "");
        session.getSessionProperties().setDaaSEnabled(true);
        session.getSessionProperties().setConfiguredRMAProjectList(new ArrayList<Object>());
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("DMP_DATA_DIR");
        System.clearProperty("com.quarilix.dmp.dir");
    }

    @Test
    public void creates() throws Exception {
        String answer = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Pricing\",\"description\":\"prices\"}");
        System.out.println("CREATE " + answer);
        String id = answer.replaceAll("(?s).*\"id\":\"([^\"]*)\".*", "$1");
        System.out.println("UPDATE " + host.send("PUT", "/rest/blaze/projects/" + id, "application/json", "{\"name\":\"Prices\",\"description\":\"all prices\"}"));
        System.out.println("GET " + host.send("GET", "/rest/blaze/projects/" + id + "?includeLCMInfo=true", null, null));
        System.out.println("LIST " + host.send("GET", "/rest/blaze/projects/", null, null));
        System.out.println("DELETE " + host.send("DELETE", "/rest/blaze/projects/" + id, null, null));
        System.out.println("LIST " + host.send("GET", "/rest/blaze/projects/", null, null));
        assertTrue(answer.startsWith("201"), answer);
    }
}
