/*
 * Exercises the expression_builder action on the condition node of one rule instance, GoldRule,
 * whose condition starts as "level = 1". One session, view and host are made once and shared by
 * all tests, so the stored condition can change between tests.
 * storesAnExpressionOnANodeAndLoadsItBack writes "level = 3", while the other tests that load the
 * node check only the prefix "level = ". Requests are built by NdActionsTestHost.action from
 * alternating name and value pairs, and answers are read from the second element returned by post.
 */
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
        // A view of type "rule" is opened on GoldRule; its id addresses every request of this
        // class.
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

        // The update's own answer is not checked; only the load that follows proves the new value
        // was stored.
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

    static String command(String name, String... params) throws Exception {
        // The first six slots always name the load target: commandName with its value, then
        // nodePath condition and instanceSectionName main. The extra params are copied after them,
        // so command("load", "format", "srl") sends eight values.
        String[] all = new String[params.length + 6];
        System.arraycopy(new String[] { "commandName", name, "nodePath", "condition", "instanceSectionName", "main" }, 0, all, 0, 6);
        System.arraycopy(params, 0, all, 6, params.length);
        return host.post(NdActionsTestHost.action("expression_builder", viewId, all))[1];
    }

    @Test
    public void formatsSwitchesValidatesAndResolvesLiteralsOfTheNode() throws Exception {
        // The second call only builds the failure message, posting the load once more.
        assertTrue(command("load", "format", "srl").contains("<expressionSrlValue>level = "), command("load", "format", "srl"));
        String switched = command("switchB2A");
        // After switchB2A the node must still load as an expression starting with "level = ".
        assertTrue(switched.contains("success") && command("load").contains("<expressionValue>level = "), switched);

        // Validation answers false with a message for text that is not an integer and true for 42.
        String refused = command("validateLiteral", "literalValue", "abc", "literalType", "integer");
        assertTrue(refused.contains("<literalValid>false</literalValid><vMsg>\"abc\" is not of type integer</vMsg>"), refused);
        assertTrue(command("validateLiteral", "literalValue", "42", "literalType", "integer").contains("<literalValid>true</literalValid>"));

        // Each row holds the literal sent, the type it must resolve to and the display value
        // expected. For example, "12.5 usd" resolves to money shown as "12.50 USD", and "gold"
        // resolves to string shown in quotes.
        String[][] literals = { { "42", "integer", "42" }, { "4.5", "real", "4.5" }, { "2024-02-29", "date", "2024-02-29" },
            { "10:15", "time", "10:15" }, { "2024-02-29 10:15", "timestamp", "2024-02-29T10:15" }, { "PT1H30M", "duration", "PT1H30M" },
            { "12.5 usd", "money", "12.50 USD" }, { "TRUE", "boolean", "true" }, { "gold", "string", "\"gold\"" } };
        for (String[] l : literals) {
            String resolved = command("resolveLiteral", "literalValue", l[0], "permittedTypes", "1");
            assertTrue(resolved.contains("<resolvedliteralType>" + l[1] + "</resolvedliteralType>")
                && resolved.contains("<resolvedDisplayValue>" + l[2] + "</resolvedDisplayValue>"), resolved);
        }
    }

    @Test
    public void refusesACommandWithoutName() throws Exception {
        // With no commandName the answer is an error that names the missing parameter.
        String[] answer = host.post(NdActionsTestHost.action("expression_builder", viewId, "nodePath", "condition"));
        assertTrue(answer[1].contains("error") && answer[1].contains("commandName"), answer[1]);
    }
}
