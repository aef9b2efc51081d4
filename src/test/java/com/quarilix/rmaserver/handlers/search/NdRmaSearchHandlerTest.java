package com.quarilix.rmaserver.handlers.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.search.NdSearchUtils;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "search" action through the actions servlet, over a project whose instances were indexed.
 */
public class NdRmaSearchHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, false, "Pricing");
        File workspace = new File(dir.toFile(), "repository");
        File rules = new File(workspace, "Pricing/Rules");
        NdRmaSearchReIndexerTest.writeInstance(rules, "Discounts", "Gold Discounts", "<rule>discount for platinum customers</rule>");
        NdRmaSearchReIndexerTest.writeInstance(rules, "Fees", "Late Fees", "<rule>fee when payment is late</rule>");
        session.setProject(session.getRepository().openProject("/Pricing"));
        NdRmaSearchReIndexer.reIndexWorkSpace(workspace.getPath(), NdSearchUtils.getIndexLocation(session));
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void findsTheInstanceHoldingTheWord() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("search", null, "CommandCodeParam", "search", "queryStr", "platinum"));
        assertEquals("200", answer[0]);
        assertTrue(answer[1].contains("\"path\":\"/Pricing/Rules/Discounts\""), answer[1]);
        assertFalse(answer[1].contains("Late Fees"), answer[1]);
        assertTrue(answer[1].contains("success"), answer[1]);
    }

    @Test
    public void refusesASearchWithoutCommand() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("search", null, "queryStr", "platinum"));
        assertTrue(answer[1].contains("MissingRequestParameter"), answer[0] + " " + answer[1]);
    }
}
