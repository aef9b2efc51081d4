/*
 * Tests the search action through the actions servlet host over an indexed project. start() writes
 * three instances, opens the project, and reindexes the workspace into the session's index
 * location before the host starts, so the first search already sees the index. Saving and cloning
 * through the editor update the index in the background, so those tests poll through search()
 * until the expected number of paths appears. A full reindex afterwards must still find both the
 * edited instance and its clone.
 */
package com.quarilix.rmaserver.handlers.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.search.NdSearchUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "search" action through the actions servlet, over a project whose instances were indexed.
 */
public class NdRmaSearchHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, false, "Pricing");
        File workspace = new File(dir.toFile(), "repository");
        File rules = new File(workspace, "Pricing/Rules");
        // The helper takes a folder, an instance name, a display name and the content. Only
        // Surcharges holds an editable note node.
        NdRmaSearchReIndexerTest.writeInstance(rules, "Discounts", "Gold Discounts", "<rule>discount for platinum customers</rule>");
        NdRmaSearchReIndexerTest.writeInstance(rules, "Fees", "Late Fees", "<rule>fee when payment is late</rule>");
        NdRmaSearchReIndexerTest.writeInstance(rules, "Surcharges", "Weekend Surcharges", "<instance template=\"Rule\">\n<note>flat</note>\n</instance>");
        session.setProject(session.getRepository().openProject("/Pricing"));
        // The reindex runs synchronously before the host starts.
        NdRmaSearchReIndexer.reIndexWorkSpace(workspace.getPath(), NdSearchUtils.getIndexLocation(session));
        editorViewId = NdActionsTestHost.view(session, "editor", null).getViewId();
        explorerViewId = NdActionsTestHost.view(session, "explorer", "/Pricing/project.properties").getViewId();
        host = new NdActionsTestHost(dir, session);
        indexLocation = NdSearchUtils.getIndexLocation(session);
    }

    /**
     * These fields are declared after start() but are assigned inside it, before any test runs.
     */
    static String editorViewId;
    static String explorerViewId;
    static String indexLocation;

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void findsTheInstanceHoldingTheWord() throws Exception {
        // The search needs no view, so the view id is null.
        String[] answer = host.post(NdActionsTestHost.action("search", null, "CommandCodeParam", "search", "queryStr", "platinum"));
        assertEquals("200", answer[0]);
        assertTrue(answer[1].contains("\"path\":\"/Pricing/Rules/Discounts\""), answer[1]);
        assertFalse(answer[1].contains("Late Fees"), answer[1]);
        assertTrue(answer[1].contains("success"), answer[1]);
    }

    /** The paths the search for the word answers, once the index holds count of them (the index is written in the background). */
    static String search(String word, int count) throws Exception {
        String answer = "";
        // Makes at most 40 tries, sleeping 500 ms before each one after the first, so the wait is
        // about 19.5 s at most. The count is the number of split parts minus 1: two "path" keys
        // give three parts, which is 2. The limit -1 keeps trailing empty parts. If the count is
        // never reached, the last answer is still returned and the caller's assertion fails.
        for (int i = 0; i < 40 && answer.split("\"path\"", -1).length - 1 < count; i++) {
            Thread.sleep(i == 0 ? 0 : 500);
            answer = host.post(NdActionsTestHost.action("search", null, "CommandCodeParam", "search", "queryStr", word))[1];
        }
        return answer;
    }

    @Test
    public void findsAnInstanceTheEditorSavedAndItsClone() throws Exception {
        // Together, these four posts open Surcharges in the editor, set its note in section main
        // to a text that contains weekend, and end the edit cycle. The search then waits for that
        // text to be indexed.
        host.post(NdActionsTestHost.action("rma_edit_instance_action", editorViewId, "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Rules/Surcharges"));
        host.post(NdActionsTestHost.action("rma_edit_instance_action", editorViewId, "CommandCodeParam", "4"));
        host.post(NdActionsTestHost.action("rma_edit_instance_action", editorViewId, "CommandCodeParam", "13", "NodePathParam", "note",
            "InstanceSectionNameParam", "main", "NodeValueParam", "weekend surcharge"));
        host.post(NdActionsTestHost.action("rma_edit_instance_action", editorViewId, "CommandCodeParam", "6"));
        String saved = search("weekend", 1);
        // The display name and guid come from the stored instance, not from the edited note.
        assertTrue(saved.contains("\"path\":\"/Pricing/Rules/Surcharges\"") && saved.contains("\"displayname\":\"Weekend Surcharges\"")
            && saved.contains("\"guid\":\"surcharges-guid\""), saved);

        // Cloning under a new name adds a second instance that holds the same text, so the search
        // waits for two paths.
        host.post(NdActionsTestHost.action("rma_edit_instance_cloning_action", editorViewId, "CommandCodeParam", "7",
            "SaveAsNameParam", "Surcharges Copy", "TargetDirLocationParam", "/Pricing/Rules"));
        String cloned = search("weekend", 2);
        assertTrue(cloned.contains("\"path\":\"/Pricing/Rules/Surcharges Copy\""), cloned);

        // A full reindex over the workspace must still find the edited instance and the clone
        // together.
        NdRmaSearchReIndexer.reIndexWorkSpace(new File(dir.toFile(), "repository").getPath(), indexLocation);
        String reindexed = search("weekend", 2);
        assertTrue(reindexed.contains("/Pricing/Rules/Surcharges Copy") && reindexed.contains("\"path\":\"/Pricing/Rules/Surcharges\""), reindexed);
        String listed = host.post(NdActionsTestHost.action("navigate_to_entry", explorerViewId, "location", "/Pricing/Rules"))[1];
        // The explorer listing must show the entry and must not contain the innovator_attbs text.
        assertTrue(listed.contains("<location>/Pricing/Rules/Surcharges</location>") && !listed.contains("innovator_attbs"), listed);
    }

    @Test
    public void refusesASearchWithoutCommand() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("search", null, "queryStr", "platinum"));
        // The message includes the HTTP status, so a failure shows both parts of the answer.
        assertTrue(answer[1].contains("MissingRequestParameter"), answer[0] + " " + answer[1]);
    }
}
