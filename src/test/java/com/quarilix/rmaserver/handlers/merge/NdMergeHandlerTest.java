/*
 * Drives the merge flow through the actions servlet over a repository built in a temporary folder,
 * then reads the merged file back from disk. The class sets up a shared session, query view and
 * host once, and the test reuses them. The posts must come in the order the test sends them: open
 * the query instance in the view, run it, fetch the results, then merge differences by their uid.
 * Each merge answer's status is read with XPath, and the saved table file is checked for what the
 * merge changed.
 */
package com.quarilix.rmaserver.handlers.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Merging through the actions servlet: project "Pricing" holds two discount tables and a comparison
 * query of the two, open in a view; the client runs the comparison, reads the differences and merges one
 * of them into the second table.
 */
public class NdMergeHandlerTest {

    /**
     * Static, so JUnit makes one folder for the whole class; the repository files are written
     * under it and read back directly by path.
     */
    @TempDir
    static Path dir;

    /**
     * Started once in start and used by every post; stopped in stop.
     */
    static NdActionsTestHost host;
    /**
     * The query view's id, sent with every action so the servlet finds the view in the session.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // Entries are given as path and content pairs; both tables have rate 5, their levels
        // differ (Gold, Silver) and only the second has a cap.
        NdRmaSession session = NdActionsTestHost.pricing(dir,
            "Pricing/Rules/Discounts", "<instance template=\"Discount Table\"><level>Gold</level><rate>5</rate></instance>",
            "Pricing/Rules/Discounts 2024", "<instance template=\"Discount Table\"><level>Silver</level><rate>5</rate><cap>100</cap></instance>",
            "Pricing/Queries/Compare discounts", "<comparisonQuery template=\"Comparison Query\">"
                + "<target1><entityPath>/Pricing/Rules/Discounts</entityPath></target1>"
                + "<target2><entityPath>/Pricing/Rules/Discounts 2024</entityPath></target2></comparisonQuery>");
        // The view has no entry yet; the first action of the test opens the comparison query in
        // it.
        viewId = NdActionsTestHost.view(session, "query", null).getViewId();
        // Built after the session and view exist, so the servlet serves this session and its view.
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Parses an XML answer and evaluates the XPath as a string; an XPath that selects nothing
     * yields an empty string, not an error.
     */
    static String value(String xml, String xpath) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
    }

    @Test
    public void mergesADifferenceOfTwoComparedInstances() throws Exception {
        // Command code 1 with the instance path opens the comparison query in the view; run_query
        // needs the query open first.
        host.post(NdActionsTestHost.action("rma_edit_instance_action", viewId,
            "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Queries/Compare discounts"));
        host.post(NdActionsTestHost.action("run_query", viewId));
        // Element 1 of the answer is the XML body read by the checks below; the results hold the
        // differences and their uids.
        String results = host.post(NdActionsTestHost.action("get_query_results", viewId))[1];
        // One modification (the level) and one addition are reported; the equal rates are not
        // checked here.
        assertEquals("1", value(results, "//comparisonSummary/modify/@value"), results);
        assertEquals("1", value(results, "//comparisonSummary/add/@value"), results);
        // Picks the difference of type 3 whose second-target location is Silver; the XPath gives
        // an empty string if no such item exists, hence the check below.
        String uid = value(results, "//differenceItem[@differenceType='3'][target2/targetLocation='Silver']/@uid");
        assertTrue(!uid.isEmpty(), results);

        // Command code 20 with the difference's uid merges that one difference into the second
        // table.
        String merged = host.post(NdActionsTestHost.action("rma_merge_instance_action", viewId,
            "CommandCodeParam", "20", "DiffUIDParam", uid))[1];
        assertEquals("success", value(merged, "//MergeOperation/@status"), merged);
        // The entry is stored as a file at repository/<project path>, so the space in its name
        // appears in the file name.
        String table = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Rules/Discounts 2024")), StandardCharsets.UTF_8);
        // The merge took Gold from the first table into the second and left its cap as it was.
        assertTrue(table.contains("<level>Gold</level>") && table.contains("<cap>100</cap>"), table);

        // the cap is only in the second table: merging it takes it out there
        String capUid = value(results, "//differenceItem[@differenceType='0']/@uid");
        // The uid comes from the results read before the first merge; the query is not run again
        // between the two merges.
        merged = host.post(NdActionsTestHost.action("rma_merge_instance_action", viewId, "CommandCodeParam", "20", "DiffUIDParam", capUid))[1];
        assertEquals("success", value(merged, "//MergeOperation/@status"), merged);
        table = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Rules/Discounts 2024")), StandardCharsets.UTF_8);
        // Checks for "cap" anywhere, so neither the element nor its value 100 may remain.
        assertTrue(table.contains("<level>Gold</level>") && !table.contains("cap"), table);
    }
}
