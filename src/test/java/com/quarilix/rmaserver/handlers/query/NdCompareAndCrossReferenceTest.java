/*
 * Posts compare, visual diff and cross-reference actions to an actions servlet host. One session
 * and one host are built in start() and shared by every test. The shared repository holds two
 * Discount instances that differ in level, a search query, and a comparison query whose two
 * targets are those two instances. The cross-reference test builds its own session and host under
 * xref, so its ruleset attributes stay out of the shared project. Each answer is a two-element
 * array; the tests assert on the body in index 1.
 */
package com.quarilix.rmaserver.handlers.query;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Comparing versions of an instance, the visual diff and the cross-reference query through the
 * actions servlet, on project "Pricing" with the instance Rules/Discounts and a search query.
 */
public class NdCompareAndCrossReferenceTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        // Arguments after the folder come in path and content pairs. The comparison query's
        // target1 and target2 point at Discounts and Discounts 2024.
        session = NdActionsTestHost.pricing(dir,
            "Pricing/Rules/Discounts", "<instance template=\"Discount Table\"><level>Gold</level></instance>",
            "Pricing/Queries/FindGold", "<query template=\"Search Query\"><searchText>Gold</searchText></query>",
            "Pricing/Rules/Discounts 2024", "<instance template=\"Discount Table\"><level>Silver</level></instance>",
            "Pricing/Queries/Compare discounts", "<comparisonQuery template=\"Comparison Query\">"
                + "<target1><entityPath>/Pricing/Rules/Discounts</entityPath></target1>"
                + "<target2><entityPath>/Pricing/Rules/Discounts 2024</entityPath></target2></comparisonQuery>");
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Opens a compare view at the given location and returns its id, so each test starts from a
     * fresh view.
     */
    static String view(String location) throws Exception {
        return NdActionsTestHost.view(session, "compare", location).getViewId();
    }

    @Test
    public void refusesToCompareVersionsAnUnversionedRepositoryDoesNotKeep() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        // The repository keeps no versions, so asking for version 1 must be refused by name.
        String[] answer = host.post(NdActionsTestHost.action("compare_instance_versions", viewId,
            "instancePath", "/Pricing/Rules/Discounts", "versionCompareId1", "1", "versionCompareId2", "2"));
        assertTrue(answer[1].contains("No version 1 of /Pricing/Rules/Discounts is kept."), answer[1]);
    }

    @Test
    public void refusesToCompareAVersionWithItself() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        // Both ids are 2, and the test expects the message that there is nothing previous to
        // compare.
        String[] answer = host.post(NdActionsTestHost.action("compare_instance_versions", viewId,
            "instancePath", "/Pricing/Rules/Discounts", "versionCompareId1", "2", "versionCompareId2", "2"));
        assertTrue(answer[1].contains("There are no previous versions to compare."), answer[1]);
    }

    @Test
    public void visualDiffShowsBothInstancesOfAComparedDifference() throws Exception {
        String viewId = view("/Pricing/Queries/Compare discounts");
        // Runs the query and fetches its results before visual_diff is asked, so the comparison's
        // differences already exist for diffId level.
        host.post(NdActionsTestHost.action("run_query", viewId));
        host.post(NdActionsTestHost.action("get_query_results", viewId));
        String[] answer = host.post(NdActionsTestHost.action("visual_diff", viewId, "diffId", "level"));
        // The level node holds Gold in Discounts and Silver in Discounts 2024, so both sides of
        // the diff must appear with their own value.
        assertTrue(answer[1].contains("instancePath=\"/Pricing/Rules/Discounts\"") && answer[1].contains("nodeValue=\"Gold\"")
            && answer[1].contains("instancePath=\"/Pricing/Rules/Discounts 2024\"") && answer[1].contains("nodeValue=\"Silver\""), answer[1]);
    }

    @Test
    public void visualDiffRefusesAQueryThatIsNoComparison() throws Exception {
        String viewId = view("/Pricing/Queries/FindGold");
        String[] answer = host.post(NdActionsTestHost.action("visual_diff", viewId));
        assertTrue(answer[1].contains("The query is not a comparison query."), answer[1]);
    }

    @Test
    public void crossReferenceQueryListsTheInstancesNamingTheRulesetOfAnInstance() throws Exception {
        NdRmaSession own = NdActionsTestHost.session(dir.resolve("xref"), true, "Pricing");
        // Discounts names the ruleset DiscountRules, Checkout's action text mentions
        // DiscountRules, and Shipping's does not. The query must therefore list Checkout and omit
        // Shipping.
        NdActionsTestHost.write(dir.resolve("xref/repository").toFile(),
            "Pricing/Rules/Discounts", "<instance template=\"Discount Table\" ruleset=\"DiscountRules\"><level>Gold</level></instance>",
            "Pricing/Rules/Checkout", "<instance template=\"Rule\"><action>call DiscountRules</action></instance>",
            "Pricing/Rules/Shipping", "<instance template=\"Rule\"><action>free</action></instance>");
        // The project is opened only after the instances are written to disk.
        own.setProject(own.getRepository().openProject("/Pricing"));
        NdActionsTestHost xref = new NdActionsTestHost(dir.resolve("xref"), own);
        try {
            String viewId = NdActionsTestHost.view(own, "xref", "/Pricing/Rules/Discounts").getViewId();
            String[] answer = xref.post(NdActionsTestHost.action("runXRefQuery", viewId));
            assertTrue(answer[1].contains("success") && answer[1].contains("Checkout") && !answer[1].contains("Shipping"), answer[1]);
        } finally {
            xref.stop();
        }
    }

    @Test
    public void crossReferenceQueryRefusesAnUnknownEntry() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        // The location names an entry that does not exist, and the error must echo that path.
        String[] answer = host.post(NdActionsTestHost.action("runXRefQuery", viewId, "location", "/Pricing/Rules/Missing"));
        assertTrue(answer[1].contains("error") && answer[1].contains("/Pricing/Rules/Missing"), answer[1]);
    }
}
