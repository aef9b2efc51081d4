package com.quarilix.rmaserver.server.java.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.net.HttpURLConnection;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Decision table export and import over REST (NdDecTableExImEndpoints in the Jersey application as web.xml starts it),
 * for the decision table /Pricing/Risk (asset id "_Pricing_Risk" of project "_Pricing"), which has no rules yet.
 */
class NdDecTableExImEndpointsTest {

    private static final String ASSET = "/rest/blaze/projects/_Pricing/assets/_Pricing_Risk";

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing");
        NdActionsTestHost.write(dir.resolve("repository").toFile(), "Pricing/Risk", "<instance template=\"Decision Table\"></instance>");
        session.setProject(session.getRepository().openProject("/Pricing"));
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void aTableWithoutRulesHasNothingToExportOrToImportInto() throws Exception {
        HttpURLConnection c = (HttpURLConnection) host.url(ASSET).openConnection();
        c.setRequestProperty("Accept", "multipart/vnd.com.fico.blaze.v1_0+form-data");
        c.setRequestProperty("Content-Type", "application/json");
        assertEquals(204, c.getResponseCode());

        String answer = host.send("PUT", ASSET, "multipart/form-data; boundary=XyZ",
            NdActionsTestHost.multipart("XyZ", "file", "Risk.csv", "age,risk\n65,high\n"), "application/vnd.com.fico.blaze.v1_0+json");
        assertTrue(answer.startsWith("204 "), answer);
    }
}
