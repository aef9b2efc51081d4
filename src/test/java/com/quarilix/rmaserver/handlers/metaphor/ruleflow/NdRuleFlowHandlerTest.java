package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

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
 * The ruleflow editor's commands through the actions servlet (action handle_ruleflow), for a
 * ruleflow open in a view (the applet edits the instance's "flow" element): flow elements are
 * added and deleted, and the deletion is undone.
 */
public class NdRuleFlowHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        Files.write(new File(root, "Pricing/Flow").toPath(),
            "<instance template=\"Ruleflow\"><flow><flowName>Pricing</flowName></flow></instance>".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaProject project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        NdRmaView view = new NdRmaViewImpl(session, "ruleflow");
        view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation("/Pricing/Flow")));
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
        all[1] = "flow:" + viewId;
        all[2] = "CommandCodeParam";
        all[3] = command;
        System.arraycopy(params, 0, all, 4, params.length);
        String[] answer = host.post(NdActionsTestHost.action("handle_ruleflow", viewId, all));
        return answer[0] + " " + answer[1];
    }

    @Test
    public void addsDeletesAndUndoesFlowElements() throws Exception {
        String model = command("get_view_model");
        assertTrue(model.contains("success"), model);
        command("add_flow_element", "nodePath", "", "nodeTemplate", "RulesetTask", "nodeIndex", "0");
        String added = command("add_flow_element", "nodePath", "", "nodeTemplate", "DecisionTableTask", "nodeIndex", "1");
        assertTrue(added.contains("RulesetTask") && added.contains("DecisionTableTask"), added);

        String deleted = command("delete_flow_element", "nodePath", "flow/entity1");
        assertFalse(deleted.contains("RulesetTask"), deleted);
        assertTrue(deleted.contains("DecisionTableTask"), deleted);

        String undone = command("undo");
        assertTrue(undone.contains("RulesetTask") && undone.contains("DecisionTableTask"), undone);
    }
}
