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
        session = NdActionsTestHost.pricing(dir,
            "Pricing/Rules/Discounts", "<instance template=\"Discount Table\"><level>Gold</level></instance>",
            "Pricing/Queries/FindGold", "<query template=\"Search Query\"><searchText>Gold</searchText></query>");
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static String view(String location) throws Exception {
        return NdActionsTestHost.view(session, "compare", location).getViewId();
    }

    @Test
    public void comparesTwoVersionsOfAnInstance() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        String[] answer = host.post(NdActionsTestHost.action("compare_instance_versions", viewId,
            "instancePath", "/Pricing/Rules/Discounts", "versionCompareId1", "1", "versionCompareId2", "2"));
        assertTrue(answer[1].contains("<visualDiff>") && answer[1].contains("targetVersion=\"1\"")
            && answer[1].contains("targetVersion=\"2\""), answer[1]);
        assertTrue(answer[1].contains("instancePath=\"/Pricing/Rules/Discounts\"") && answer[1].contains("nodeValue=\"Gold\""), answer[1]);
        String[] diff = host.post(NdActionsTestHost.action("compare_instance_versions_diffId", viewId,
            "diffId", "0", "versionCompareId1", "1", "versionCompareId2", "2", "instancePath", "/Pricing/Rules/Discounts"));
        assertTrue(diff[1].contains("success"), diff[1]);
    }

    @Test
    public void refusesToCompareAVersionWithItself() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        String[] answer = host.post(NdActionsTestHost.action("compare_instance_versions", viewId,
            "instancePath", "/Pricing/Rules/Discounts", "versionCompareId1", "2", "versionCompareId2", "2"));
        assertTrue(answer[1].contains("There are no previous versions to compare."), answer[1]);
    }

    @Test
    public void visualDiffRefusesAQueryThatIsNoComparison() throws Exception {
        String viewId = view("/Pricing/Queries/FindGold");
        String[] answer = host.post(NdActionsTestHost.action("visual_diff", viewId));
        assertTrue(answer[1].contains("The query is not a comparison query."), answer[1]);
    }

    @Test
    public void crossReferenceQueryRefusesAnUnknownEntry() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        String[] answer = host.post(NdActionsTestHost.action("runXRefQuery", viewId, "location", "/Pricing/Rules/Missing"));
        assertTrue(answer[1].contains("error") && answer[1].contains("/Pricing/Rules/Missing"), answer[1]);
    }
}
