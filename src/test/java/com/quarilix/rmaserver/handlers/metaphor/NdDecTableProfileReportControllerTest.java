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

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static NdRmaView view;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Risk", "<instance template=\"Decision Table\"></instance>");
        view = NdDataSetControllersTest.riskTable(session);
        host = new NdActionsTestHost(dir, session, NdDataSetImportCSVController.class.getName(), "/rmaDataSetImportCSV",
            NdDecTableProfileReportController.class.getName(), "/rmaDecTableProfileReport");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void reportsHowOftenEachRuleMatched() throws Exception {
        host.send("POST", "/rmaDataSetImportCSV", "multipart/form-data; boundary=B", NdActionsTestHost.multipart("B", "file",
            "records.csv", "age,income\r\n30,1000\r\n45,2500\r\n30,2500\r\n45,2500", "viewId", view.getViewId(), "appletId", "dt1"));
        Hashtable props = view.getViewProperties().getCustomProperties();
        ProfileDataSet ds = (ProfileDataSet) props.get("viewPropertiesDataSetKey||dt1");

        // the profiler the handler's startProfiling makes and keeps for the applet
        DecTableProfiler profiler = (DecTableProfiler) ProfilerFactory.createProfiler(ds,
            MetaphorDecTableHelper.getTableModelForView(view, "dt1"), new ProviderRegistry(null));
        props.put("viewPropertiesProfilerKey||dt1", profiler);
        profiler.start();
        assertEquals(NdDataProfileConstants.FINISHED, profiler.getCurrentRow(), String.valueOf(profiler.getError()));

        String[] answer = host.get("/rmaDecTableProfileReport?viewId=" + view.getViewId() + "&appletId=dt1");
        assertTrue(answer[1].contains("Rule1 - 1 time (25.0%)."), answer[1]);
        assertTrue(answer[1].contains("Rule2 - 2 times (50.0%)."), answer[1]);
    }
}
