package com.quarilix.rmaserver.handlers.metaphor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewImpl;
import com.quarilix.rmaserver.handlers.metaphor.profiler.DecTableProfiler;
import com.quarilix.rmaserver.handlers.metaphor.profiler.NdDataProfileConstants;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerFactory;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProviderRegistry;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    static NdComponentTestHost host;
    static NdRmaView view;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        Files.write(new File(root, "Pricing/Risk").toPath(),
            "<instance template=\"Decision Table\"></instance>".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaProject project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        view = new NdRmaViewImpl(session, "dectable");
        view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation("/Pricing/Risk")));
        session.openView(view);
        FilteredTableModel table = MetaphorDecTableHelper.getTableModelForView(view, "dt1");
        table.insertColumn(0, "age");
        table.insertColumn(1, "income");
        String[][] rules = { { "30", "1000" }, { "45", "2500" } };
        for (int r = 0; r < rules.length; r++) {
            table.insertRow(r + 1);
            for (int c = 0; c < 2; c++) {
                table.setCellFieldValue(new NdDecTableCellCoordinates(r + 1, c), 0, rules[r][c]);
            }
        }
        host = new NdComponentTestHost(dir, session, NdDataSetImportCSVController.class.getName(), "/rmaDataSetImportCSV",
            NdDecTableProfileReportController.class.getName(), "/rmaDecTableProfileReport");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void reportsHowOftenEachRuleMatched() throws Exception {
        host.send("/rmaDataSetImportCSV", null, NdComponentTestHost.multipart("B", "records.csv",
            "age,income\r\n30,1000\r\n45,2500\r\n30,2500\r\n45,2500", "viewId", view.getViewId(), "appletId", "dt1"),
            "multipart/form-data; boundary=B");
        Hashtable props = view.getViewProperties().getCustomProperties();
        ProfileDataSet ds = (ProfileDataSet) props.get("viewPropertiesDataSetKey||dt1");

        // the profiler the handler's startProfiling makes and keeps for the applet
        DecTableProfiler profiler = (DecTableProfiler) ProfilerFactory.createProfiler(ds,
            MetaphorDecTableHelper.getTableModelForView(view, "dt1"), new ProviderRegistry(null));
        props.put("viewPropertiesProfilerKey||dt1", profiler);
        profiler.start();
        assertEquals(NdDataProfileConstants.FINISHED, profiler.getCurrentRow(), String.valueOf(profiler.getError()));

        String[] answer = host.send("/rmaDecTableProfileReport", "viewId=" + view.getViewId() + "&appletId=dt1", null, null);
        assertTrue(answer[1].contains("Rule1 - 1 time (25.0%)."), answer[1]);
        assertTrue(answer[1].contains("Rule2 - 2 times (50.0%)."), answer[1]);
    }
}
