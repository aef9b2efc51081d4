/*
 * Builds a pricing project with three ruleflow instances, opens a ruleflow view on /Pricing/Flow
 * and starts a host that every test shares. Each test edits its own file, so the flows do not
 * share tasks. Editor commands go to handle_ruleflow with appletId flow: plus the view id and a
 * CommandCodeParam. The answers are searched for task template names and the canRedo flag. open
 * makes a fresh view and loads a file into it through rma_edit_instance_action before asking for
 * the flow model. The save test reads the file from disk afterwards.
 */
package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ruleflow editor's commands through the actions servlet (action handle_ruleflow), for a
 * ruleflow open in a view (the applet edits the instance's "flow" element): flow elements are
 * added and deleted, and the deletion is undone; tasks added are saved into the file and shown when it is
 * opened again.
 */
public class NdRuleFlowHandlerTest {

    /**
     * Static, so the repository written by pricing is shared by all tests. The saved file is read
     * from its repository subfolder.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * Kept so that open can create more views on the same session after start.
     */
    static NdRmaSession session;
    /**
     * View opened on /Pricing/Flow. command always sends to it.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // Path and content pairs: Flow for the add, delete and undo test, Claims Flow for the save
        // test and Redo Flow for the redo test.
        session = NdActionsTestHost.pricing(dir, "Pricing/Flow",
            "<instance template=\"Ruleflow\"><flow><flowName>Pricing</flowName></flow></instance>",
            "Pricing/Claims Flow", "<instance template=\"Ruleflow\"><flow><flowName>Claims</flowName></flow></instance>",
            "Pricing/Redo Flow", "<instance template=\"Ruleflow\"><flow><flowName>Redo</flowName></flow></instance>");
        viewId = NdActionsTestHost.view(session, "ruleflow", "/Pricing/Flow").getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String command(String command, String... params) throws Exception {
        // Puts appletId flow:<view id> and the command code first, then the caller's name and
        // value pairs. For example, command("undo") sends appletId, flow:<id>, CommandCodeParam,
        // undo.
        return host.act("handle_ruleflow", viewId, Stream.concat(Stream.of("appletId", "flow:" + viewId, "CommandCodeParam", command),
            Stream.of(params)).toArray(String[]::new));
    }

    @Test
    public void addsDeletesAndUndoesFlowElements() throws Exception {
        // The model is fetched once before any edit, and the answer must report success.
        String model = command("get_view_model");
        assertTrue(model.contains("success"), model);
        // Both tasks go at the root (empty nodePath), at index 0 and then at index 1. The second
        // answer must list both.
        command("add_flow_element", "nodePath", "", "nodeTemplate", "RulesetTask", "nodeIndex", "0");
        String added = command("add_flow_element", "nodePath", "", "nodeTemplate", "DecisionTableTask", "nodeIndex", "1");
        assertTrue(added.contains("RulesetTask") && added.contains("DecisionTableTask"), added);

        // Deleting flow/entity1 removes the RulesetTask added first and keeps DecisionTableTask.
        String deleted = command("delete_flow_element", "nodePath", "flow/entity1");
        assertFalse(deleted.contains("RulesetTask"), deleted);
        assertTrue(deleted.contains("DecisionTableTask"), deleted);

        // Undo brings RulesetTask back next to DecisionTableTask.
        String undone = command("undo");
        assertTrue(undone.contains("RulesetTask") && undone.contains("DecisionTableTask"), undone);
    }

    /** Opens the ruleflow file in a new view, as the browser client does, and shows its flow there; gives the view id. */
    private static String open(String path) throws Exception {
        // The steps run in order: a new view, then the edit instance action with code 1 and the
        // file path, then get_view_model on that view's flow applet.
        String view = NdActionsTestHost.view(session, "ruleflow", null).getViewId();
        host.act("rma_edit_instance_action", view, "CommandCodeParam", "1", "InstancePathParam", path);
        host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "get_view_model");
        return view;
    }

    @Test
    public void aNewEditAfterAnUndoLeavesNothingToRedo() throws Exception {
        String view = open("/Pricing/Redo Flow");
        // DecisionTableTask is added first, then RulesetTask, each at index 0. The asserts show
        // that entity numbers follow the order of adding, so entity1 is DecisionTableTask and
        // entity2 is RulesetTask.
        for (String task : new String[] { "DecisionTableTask", "RulesetTask" })
            host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "add_flow_element", "nodePath", "",
                "nodeTemplate", task, "nodeIndex", "0");
        // Delete then undo leaves an undo step done. The next new edit, deleting entity2, must
        // clear that redo step.
        host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "delete_flow_element", "nodePath", "flow/entity1");
        host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "undo");
        host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "delete_flow_element", "nodePath", "flow/entity2");
        // The redo must change nothing: the model keeps DecisionTableTask, has no RulesetTask and
        // reports canRedo false.
        host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "redo");
        String model = host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "get_view_model");
        assertTrue(model.contains("canRedo=\"false\"") && model.contains("DecisionTableTask") && !model.contains("RulesetTask"), model);
    }

    @Test
    public void savesTheTasksAddedAndShowsThemWhenOpenedAgain() throws Exception {
        String view = open("/Pricing/Claims Flow");
        // Both tasks go at index 0, so DecisionTableTask, added second, comes first in the flow.
        for (String task : new String[] { "RulesetTask", "DecisionTableTask" })
            host.act("handle_ruleflow", view, "appletId", "flow:" + view, "CommandCodeParam", "add_flow_element", "nodePath", "",
                "nodeTemplate", task, "nodeIndex", "0");
        // After the edit instance action with code 6, the file on disk must hold both task
        // templates.
        host.act("rma_edit_instance_action", view, "CommandCodeParam", "6");
        // The instance file has no extension and lives under the repository subfolder of dir.
        String saved = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Claims Flow")), StandardCharsets.UTF_8);
        assertTrue(saved.contains("<template>DecisionTableTask</template>") && saved.contains("<template>RulesetTask</template>"), saved);

        // A fresh view reopens the file, so the model comes from the saved content and not from
        // the view that made the edits.
        String again = open("/Pricing/Claims Flow");
        String model = host.act("handle_ruleflow", again, "appletId", "flow:" + again, "CommandCodeParam", "get_view_model");
        // The saved order must hold: DecisionTableTask before RulesetTask. The contains check is
        // needed because indexOf gives -1 for a missing DecisionTableTask, which would also pass
        // the order test.
        assertTrue(model.indexOf("\"template\":\"DecisionTableTask\"") < model.indexOf("\"template\":\"RulesetTask\"")
            && model.contains("\"template\":\"DecisionTableTask\""), model);
    }
}
