/*
 * Tests query actions on one shared host, with view ids created once in start(). The project holds
 * two rule instances that differ in level, the search query FindGold, and three instances: one
 * naming a ruleset, one naming a function, and one naming neither. Each of those three is open in
 * its own editor view. The quick verification query is copied from the webapp's shipped repository
 * folder. A query runs in two posts: run_query answers with reconnect="true", and the next post,
 * get_query_results, returns the matches.
 */
package com.quarilix.rmaserver.handlers.query;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queries through the actions servlet: project "Pricing" holds two rule instances and a search
 * query "FindGold" for the text "Gold", open in a view, and instances of a ruleset, of a function and of neither,
 * each open in an editor view, with the repository's quick verification query.
 */
public class NdQueryHandlerTest {

    @TempDir
    static Path dir;

    /** The quick verification query the repository ships. */
    static final String QUICK = "system/Queries Library Folder/Verification Queries/Quick Verification Instance";

    /**
     * The host and the view ids are set once in start() and read by every test.
     */
    static NdActionsTestHost host;
    static String viewId;
    static String rulesetViewId;
    static String functionViewId;
    static String notesViewId;

    @BeforeAll
    static void start() throws Exception {
        // The path passed to Paths.get is relative to the working directory, so this read only
        // finds the shipped query when the tests run from the module root. Its content is written
        // into the repository under the same QUICK path.
        NdRmaSession session = NdActionsTestHost.pricing(dir,
            "Pricing/Rules/Discounts", "<instance template=\"Discount Table\"><level>Gold</level></instance>",
            "Pricing/Rules/Fees", "<instance template=\"Fee Table\"><level>Silver</level></instance>",
            "Pricing/Queries/FindGold", "<query template=\"Search Query\"><searchText>Gold</searchText></query>",
            "Pricing/Rules/Discount Rules", "<instance ruleset=\"discounts\"><rate>5</rate></instance>",
            "Pricing/Rules/Fee Function", "<instance function=\"fee\"><rate>2</rate></instance>",
            "Pricing/Rules/Notes", "<instance><text>none</text></instance>",
            QUICK, new String(Files.readAllBytes(Paths.get("src/main/webapp/connections/repository", QUICK)), StandardCharsets.UTF_8));
        // The search-query view opens with no location; FindGold is loaded into it by the first
        // test.
        viewId = NdActionsTestHost.view(session, "query", null).getViewId();
        rulesetViewId = NdActionsTestHost.view(session, "editor", "/Pricing/Rules/Discount Rules").getViewId();
        functionViewId = NdActionsTestHost.view(session, "editor", "/Pricing/Rules/Fee Function").getViewId();
        notesViewId = NdActionsTestHost.view(session, "editor", "/Pricing/Rules/Notes").getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void initialisesRunsAndGivesTheResultsOfASearchQuery() throws Exception {
        // Loads FindGold into the query view, and the answer carries the instance's searchText
        // value.
        String[] opened = host.post(NdActionsTestHost.action("rma_edit_instance_action", viewId,
            "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Queries/FindGold"));
        assertTrue(opened[1].contains("nodeValue=\"Gold\""), opened[1]);
        // The init answer must name the query loaded into the view.
        String[] init = host.post(NdActionsTestHost.action("queries_init", viewId, "queryType", "0"));
        assertTrue(init[1].contains("/Pricing/Queries/FindGold"), init[1]);

        String[] run = host.post(NdActionsTestHost.action("run_query", viewId));
        // run_query answers with reconnect="true" instead of results; the results come from the
        // next call.
        assertTrue(run[1].contains("reconnect=\"true\""), run[1]);

        String[] results = host.post(NdActionsTestHost.action("get_query_results", viewId));
        assertTrue(results[1].contains("searchQueryResults") && results[1].contains("/Pricing/Rules/Discounts"), results[1]);
        // Fees holds Silver rather than Gold, so the search must not match it.
        assertFalse(results[1].contains("/Pricing/Rules/Fees"), results[1]);

        String[] stopped = host.post(NdActionsTestHost.action("stop_query", viewId));
        assertTrue(stopped[1].contains("success"), stopped[1]);
    }

    @Test
    public void quickVerificationOfARulesetAndOfAFunctionListsTheirInstances() throws Exception {
        // Each row gives a view id, the path its quick verification must find, and the path it
        // must not find. The ruleset and function cases check each other's exclusion.
        for (String[] viewAndFound : new String[][] { { rulesetViewId, "/Pricing/Rules/Discount Rules", "/Pricing/Rules/Fee Function" },
                { functionViewId, "/Pricing/Rules/Fee Function", "/Pricing/Rules/Discount Rules" } }) {
            // isQuickVerification goes on both the run and the results post.
            String[] run = host.post(NdActionsTestHost.action("run_query", viewAndFound[0], "isQuickVerification", "true"));
            assertTrue(run[1].contains("reconnect=\"true\""), run[1]);
            String[] results = host.post(NdActionsTestHost.action("get_query_results", viewAndFound[0], "isQuickVerification", "true"));
            assertTrue(results[1].contains("searchQueryResults") && results[1].contains(viewAndFound[1]), results[1]);
            assertFalse(results[1].contains(viewAndFound[2]), results[1]);
        }
    }

    @Test
    public void quickVerificationOfAnInstanceOfNoRulesetOrFunctionAnswersTheQuerysError() throws Exception {
        host.post(NdActionsTestHost.action("run_query", notesViewId, "isQuickVerification", "true"));
        String[] results = host.post(NdActionsTestHost.action("get_query_results", notesViewId, "isQuickVerification", "true"));
        // Notes names no ruleset or function, and the query's error text comes back in the results
        // answer rather than the run answer.
        assertTrue(results[1].contains("names no ruleset, function or ruleflow"), results[1]);
    }

    @Test
    public void refusesAnInitialisationWithoutQueryType() throws Exception {
        // Posts queries_init without queryType, which must produce an error that names the missing
        // type.
        String[] answer = host.post(NdActionsTestHost.action("queries_init", viewId));
        assertTrue(answer[1].contains("error") && answer[1].contains("query type is missing"), answer[1]);
    }
}
