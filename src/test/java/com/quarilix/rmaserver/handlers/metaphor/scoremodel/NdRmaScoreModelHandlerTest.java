/*
 * Opens a scoremodel view on one score model instance and starts a host that the test uses.
 * command sends handle_scoremodel requests with appletId scorecard:<view id> and a commandName,
 * then the caller's name and value pairs. The test adds two characteristics, sets the score and
 * label of one bin, and reads that bin back.
 */
package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The score model editor's commands through the actions servlet (action handle_scoremodel), for a
 * score model open in a view (the applet edits the instance's "scorecard" element):
 * characteristics are added, a bin gets a score, and the model read back.
 */
public class NdRmaScoreModelHandlerTest {

    /**
     * Static, so the repository written by pricing serves the whole class.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * View opened on /Pricing/Score. Every command names it.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Score",
            "<instance template=\"Score Model\"><scorecard><name>Risk</name></scorecard></instance>");
        viewId = NdActionsTestHost.view(session, "scoremodel", "/Pricing/Score").getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String command(String command, String... params) throws Exception {
        // Puts appletId and commandName first, then the given pairs. For example,
        // command("get_bin", "charIndex", "1") sends appletId, scorecard:<id>, commandName,
        // get_bin, charIndex, 1.
        return host.act("handle_scoremodel", viewId, Stream.concat(Stream.of("appletId", "scorecard:" + viewId, "commandName", command),
            Stream.of(params)).toArray(String[]::new));
    }

    @Test
    public void addsCharacteristicsAndScoresTheirBins() throws Exception {
        String model = command("get_view_model");
        assertTrue(model.contains("success"), model);
        // Age is added with only a name. The second characteristic also gets a cell group, a
        // property path and a title, and the answer must list both.
        command("addCharacteristic", "optionalCharacteristicName", "age");
        String added = command("addCharacteristic", "cellGroupName", "Income", "propertyPath", "applicant.income",
            "title", "income");
        assertTrue(added.contains("age") && added.contains("income"), added);

        // scoreWeight and label are set on the bin at charIndex 1, binIndex 0, the same indexes
        // get_bin reads.
        command("change_bin_property", "charIndex", "1", "binIndex", "0", "property_name", "scoreWeight",
            "property_value", "35");
        command("change_bin_property", "charIndex", "1", "binIndex", "0", "property_name", "label", "property_value",
            "high income");
        String read = command("get_bin", "charIndex", "1", "binIndex", "0");
        // A scoreWeight of 35 must come back as partialScore 35, and not as 36, together with the
        // label that was set.
        assertTrue(read.contains("\"partialScore\":\"35\"") && read.contains("high income"), read);
        assertFalse(read.contains("\"partialScore\":\"36\""), read);
    }
}
