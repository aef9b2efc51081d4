package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewImpl;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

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

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        Files.write(new File(root, "Pricing/Score").toPath(),
            "<instance template=\"Score Model\"><scorecard><name>Risk</name></scorecard></instance>".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaProject project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        NdRmaView view = new NdRmaViewImpl(session, "scoremodel");
        view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation("/Pricing/Score")));
        session.openView(view);
        viewId = view.getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String command(String command, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        all[0] = "appletId";
        all[1] = "scorecard:" + viewId;
        all[2] = "commandName";
        all[3] = command;
        System.arraycopy(params, 0, all, 4, params.length);
        String[] answer = host.post(NdActionsTestHost.action("handle_scoremodel", viewId, all));
        return answer[0] + " " + answer[1];
    }

    @Test
    public void addsCharacteristicsAndScoresTheirBins() throws Exception {
        String model = command("get_view_model");
        assertTrue(model.contains("success"), model);
        command("addCharacteristic", "optionalCharacteristicName", "age");
        String added = command("addCharacteristic", "cellGroupName", "Income", "propertyPath", "applicant.income",
            "title", "income");
        assertTrue(added.contains("age") && added.contains("income"), added);

        command("change_bin_property", "charIndex", "1", "binIndex", "0", "property_name", "scoreWeight",
            "property_value", "35");
        command("change_bin_property", "charIndex", "1", "binIndex", "0", "property_name", "label", "property_value",
            "high income");
        String read = command("get_bin", "charIndex", "1", "binIndex", "0");
        assertTrue(read.contains("\"partialScore\":\"35\"") && read.contains("high income"), read);
        assertFalse(read.contains("\"partialScore\":\"36\""), read);
    }
}
