package com.quarilix.rmaserver.handlers.query;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queries through the actions servlet: project "Pricing" holds two rule instances and a search
 * query "FindGold" for the text "Gold", open in a view.
 */
public class NdQueryHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir,
            "Pricing/Rules/Discounts", "<instance template=\"Discount Table\"><level>Gold</level></instance>",
            "Pricing/Rules/Fees", "<instance template=\"Fee Table\"><level>Silver</level></instance>",
            "Pricing/Queries/FindGold", "<query template=\"Search Query\"><searchText>Gold</searchText></query>");
        viewId = NdActionsTestHost.view(session, "query", null).getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void initialisesRunsAndGivesTheResultsOfASearchQuery() throws Exception {
        String[] opened = host.post(NdActionsTestHost.action("rma_edit_instance_action", viewId,
            "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Queries/FindGold"));
        assertTrue(opened[1].contains("nodeValue=\"Gold\""), opened[1]);
        String[] init = host.post(NdActionsTestHost.action("queries_init", viewId, "queryType", "0"));
        assertTrue(init[1].contains("/Pricing/Queries/FindGold"), init[1]);

        String[] run = host.post(NdActionsTestHost.action("run_query", viewId));
        assertTrue(run[1].contains("reconnect=\"true\""), run[1]);

        String[] results = host.post(NdActionsTestHost.action("get_query_results", viewId));
        assertTrue(results[1].contains("searchQueryResults") && results[1].contains("/Pricing/Rules/Discounts"), results[1]);
        assertFalse(results[1].contains("/Pricing/Rules/Fees"), results[1]);

        String[] stopped = host.post(NdActionsTestHost.action("stop_query", viewId));
        assertTrue(stopped[1].contains("success"), stopped[1]);
    }

    @Test
    public void refusesAnInitialisationWithoutQueryType() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("queries_init", viewId));
        assertTrue(answer[1].contains("error") && answer[1].contains("query type is missing"), answer[1]);
    }
}
