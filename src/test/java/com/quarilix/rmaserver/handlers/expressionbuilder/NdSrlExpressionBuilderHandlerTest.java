package com.quarilix.rmaserver.handlers.expressionbuilder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The expression builder through the actions servlet, on the "condition" node of a rule instance
 * open in a view.
 */
public class NdSrlExpressionBuilderHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Rules/GoldRule",
            "<instance template=\"Rule\" ruleset=\"GoldRules\"><condition>level = 1</condition></instance>");
        viewId = NdActionsTestHost.view(session, "rule", "/Pricing/Rules/GoldRule").getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void storesAnExpressionOnANodeAndLoadsItBack() throws Exception {
        String[] loaded = host.post(NdActionsTestHost.action("expression_builder", viewId, "commandName", "load",
            "nodePath", "condition", "instanceSectionName", "main"));
        assertTrue(loaded[1].contains("<expressionValue>level = 1</expressionValue>"), loaded[1]);

        host.post(NdActionsTestHost.action("expression_builder", viewId, "commandName", "update",
            "nodePath", "condition", "instanceSectionName", "main", "expressionValue", "level = 3"));
        String[] again = host.post(NdActionsTestHost.action("expression_builder", viewId, "commandName", "load",
            "nodePath", "condition", "instanceSectionName", "main"));
        assertTrue(again[1].contains("<expressionValue>level = 3</expressionValue>"), again[1]);
    }

    @Test
    public void adjustsAModelAgainstTheRulesetOfTheEntry() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("expression_builder", viewId, "commandName", "adjust",
            "pristineJson", "[\"level\", \"&gt;\", \"2\"]"));
        assertTrue(answer[1].contains("<adjustedJson>level &gt; 2</adjustedJson>"), answer[1]);
    }

    @Test
    public void convertsAModelToRuleSource() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("expression_builder", viewId, "commandName", "convertExpressionToSrl",
            "expressionJson", "[\"level\", \"=\", \"4\"]"));
        assertTrue(answer[1].contains("<expressionSrlValue>level = 4</expressionSrlValue>"), answer[1]);
    }

    @Test
    public void refusesACommandWithoutName() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("expression_builder", viewId, "nodePath", "condition"));
        assertTrue(answer[1].contains("error") && answer[1].contains("commandName"), answer[1]);
    }
}
