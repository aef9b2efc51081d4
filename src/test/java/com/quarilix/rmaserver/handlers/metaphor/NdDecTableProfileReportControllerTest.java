/*
 * Profiles a decision table against an uploaded CSV data set and reads the report from its
 * servlet, all for the table of one file open in a view. The upload servlet keeps the data set in
 * the view's custom properties; the test then makes a profiler from it, stores it under the key
 * the report servlet reads, and runs it before asking for the report. The order matters: the
 * report needs the finished profiler, and the profiler needs the uploaded data set.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.handlers.metaphor.profiler.DecTableProfiler;
import com.quarilix.rmaserver.handlers.metaphor.profiler.NdDataProfileConstants;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerFactory;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProviderRegistry;

import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Profiling a decision table against an uploaded data set, and the profile report component as
 * web.xml hosts it: each rule is reported with how many records it matched.
 */
public class NdDecTableProfileReportControllerTest {

    /**
     * One folder for the class, holding the repository with the table file.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static NdRmaView view;
    /**
     * The applet id of the table of the file in the view; it also suffixes the keys of the data
     * set and the profiler.
     */
    static String applet;

    @BeforeAll
    static void start() throws Exception {
        // the rules (age 30, income 1000) and (age 45, income 2500) in the table file open in the view
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Risk", "<instance template=\"Decision Table\"><table>"
            + "<row><cell>age</cell><cell>income</cell></row><row><cell>30</cell><cell>1000</cell></row>"
            + "<row><cell>45</cell><cell>2500</cell></row></table></instance>");
        // The view is opened on the table file, so its rules come from the file.
        view = NdActionsTestHost.view(session, "dectable", "/Pricing/Risk");
        // A colon followed by the view id names the table of the file open in that view.
        applet = ":" + view.getViewId();
        // Both servlets are given as class name and URL path pairs.
        host = new NdActionsTestHost(dir, session, NdDataSetImportCSVController.class.getName(), "/rmaDataSetImportCSV",
            NdDecTableProfileReportController.class.getName(), "/rmaDecTableProfileReport");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void reportsHowOftenEachRuleMatched() throws Exception {
        // Four records: (30, 1000) matches rule 1, (45, 2500) twice matches rule 2, and (30, 2500)
        // matches neither.
        host.send("POST", "/rmaDataSetImportCSV", "multipart/form-data; boundary=B", NdActionsTestHost.multipart("B", "file",
            "records.csv", "age,income\r\n30,1000\r\n45,2500\r\n30,2500\r\n45,2500", "viewId", view.getViewId(), "appletId", applet));
        Hashtable props = view.getViewProperties().getCustomProperties();
        // The upload kept the data set under this key for the applet.
        ProfileDataSet ds = (ProfileDataSet) props.get("viewPropertiesDataSetKey||" + applet);

        // the profiler the handler's startProfiling makes and keeps for the applet
        DecTableProfiler profiler = (DecTableProfiler) ProfilerFactory.createProfiler(ds,
            MetaphorDecTableHelper.getTableModelForView(view, applet), new ProviderRegistry(null));
        // Stored under the profiler key for the applet, where the report servlet looks for it.
        props.put("viewPropertiesProfilerKey||" + applet, profiler);
        profiler.start();
        // The check right after start expects the run to be finished; if not, the profiler's error
        // is the message.
        assertEquals(NdDataProfileConstants.FINISHED, profiler.getCurrentRow(), String.valueOf(profiler.getError()));

        // The report is asked for by view and applet id, and its body is plain text.
        String[] answer = host.get("/rmaDecTableProfileReport?viewId=" + view.getViewId() + "&appletId=" + applet);
        // 'Risk' is the last segment of the file path, and the table has two rules.
        assertTrue(answer[1].startsWith("Data Profiling Report for 'Risk' (containing 2 rules)."), answer[1]);
        // 1 of the 4 records is 25.0%.
        assertTrue(answer[1].contains("Rule1 - 1 time (25.0%)."), answer[1]);
        // 2 of the 4 records are 50.0%.
        assertTrue(answer[1].contains("Rule2 - 2 times (50.0%)."), answer[1]);
    }
}
