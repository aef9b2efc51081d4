/*
 * Seeds a pricing repository with one ruleset instance that holds two rules and opens the instance
 * in an editor view. It then starts a single host on that session for both tests. The tests check
 * that the table of contents lists the list items by indexed node path, and that an unknown view
 * id comes back in the reply.
 */
package com.quarilix.rmaserver.handlers.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor's table of contents through the actions servlet, for an instance open in a view.
 */
public class NdInstanceEditorTOCHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Rules/Discounts",
            "<instance template=\"Generic Ruleset\"><rulesetName>Discounts</rulesetName>"
                + "<rules list=\"true\"><rule><ruleName>Gold</ruleName></rule><rule><ruleName>Silver</ruleName></rule></rules>"
                + "</instance>");
        // The view is opened in the session before the host is built on it, so the id sent in the
        // requests names an open view.
        viewId = NdActionsTestHost.view(session, "editor", "/Pricing/Rules/Discounts").getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void listsTheSectionsOfTheInstance() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("rma_editor_fetch_toc_action", viewId,
            "InstancePathParam", "/Pricing/Rules/Discounts"));
        assertTrue(answer[1].contains("<tocObj"), answer[1]);
        // The two rule elements of the rules list appear as rules.0 and rules.1, each addressed by
        // its zero-based index after the list's name.
        assertTrue(answer[1].contains("nodePath=\"rules.0\"") && answer[1].contains("nodePath=\"rules.1\""), answer[1]);
        // The instance does hold the rulesetName value Discounts, yet no entry may carry it as a
        // node value.
        assertFalse(answer[1].contains("nodeValue=\"Discounts\""), answer[1]);
    }

    @Test
    public void refusesAnUnknownView() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("rma_editor_fetch_toc_action", "noSuchView",
            "InstancePathParam", "/Pricing/Rules/Discounts"));
        // The refusal is recognised only by the unknown id appearing in the body; both parts of
        // the answer go into the failure message.
        assertTrue(answer[1].contains("noSuchView"), answer[0] + " " + answer[1]);
    }
}
