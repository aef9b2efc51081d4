/*
 * Sends the decision table editor's commands through the actions servlet, either to the model of
 * applet dt1 in a view on an empty table, or to the table of a file opened in a fresh view. A
 * command is a list of name and value pairs headed by the applet id and the command name; the
 * helpers build that list. Row 0 of a table holds the column names, so rules start at row 1. The
 * file tests open their own views, and the one that saves works on a different file than the one
 * that filters, so neither sees the other's changes.
 */
package com.quarilix.rmaserver.handlers.metaphor;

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
 * The decision table editor's commands through the actions servlet (action metaphor_table_rpc),
 * for a decision table open in a view: columns and rules are added, a cell is edited, a rule is
 * deleted, and the table read back; a table file opened in a view is read, edited and saved, and its
 * rules filtered.
 */
public class NdDecTableHandlerTest {

    /**
     * One folder for the class; saved table files are read back from under it.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * Kept so that open can make a new view in the same session for each file test.
     */
    static NdRmaSession session;
    /**
     * The view on Pricing/Risk that command addresses.
     */
    static String viewId;

    /** A table file of two columns and the rules (18, high), (40, medium), (65, low). */
    static final String RULES = "<instance template=\"Decision Table\"><table><row><cell>age</cell><cell>risk</cell></row>"
        + "<row><cell>18</cell><cell>high</cell></row><row><cell>40</cell><cell>medium</cell></row>"
        + "<row><cell>65</cell><cell>low</cell></row></table></instance>";

    @BeforeAll
    static void start() throws Exception {
        // Rates and Levels have the same content but are separate files, so the save in one test
        // leaves the filter test's rules as they were.
        session = NdActionsTestHost.pricing(dir, "Pricing/Risk", "<instance template=\"Decision Table\"></instance>",
            "Pricing/Rates", RULES, "Pricing/Levels", RULES);
        viewId = NdActionsTestHost.view(session, "dectable", "/Pricing/Risk").getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    /** A new view with the table file open in it, as the browser client opens it; gives its view id. */
    private static String open(String path) throws Exception {
        // Each call makes a new view with no entry; the edit action with code 1 then opens the
        // file in it.
        String view = NdActionsTestHost.view(session, "dectable", null).getViewId();
        host.act("rma_edit_instance_action", view, "CommandCodeParam", "1", "InstancePathParam", path);
        return view;
    }

    /** A command of the table editor for the table of the file open in the view. */
    private static String fileCommand(String view, String... params) throws Exception {
        // The applet id is ":" followed by the view id, which names the table of the file open in
        // that view; the first parameter is the value of commandName and the rest follow as name
        // and value pairs.
        return host.act("metaphor_table_rpc", view, Stream.concat(Stream.of("appletId", ":" + view, "commandName"), Stream.of(params))
            .toArray(String[]::new));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String command(String... params) throws Exception {
        // Same layout as fileCommand, but for applet dt1 in the view on Pricing/Risk.
        return host.act("metaphor_table_rpc", viewId, Stream.concat(Stream.of("appletId", "dt1", "commandName"), Stream.of(params))
            .toArray(String[]::new));
    }

    @Test
    public void editsTheRulesOfTheTable() throws Exception {
        command("addColumn", "col", "0", "optionalColumnName", "age");
        command("addColumn", "col", "1", "optionalColumnName", "risk");
        // Row -1 with addCount 2 adds two rules, which the next commands fill at rows 1 and 2.
        command("addRow", "row", "-1", "addCount", "2");
        // The answer carries the value just set.
        String set = command("setCellPHValue", "row", "1", "column", "0", "placeholderIndex", "0", "value", "18");
        assertTrue(set.contains("18"), set);
        command("setCellPHValue", "row", "2", "column", "0", "placeholderIndex", "0", "value", "65");
        command("setCellPHValue", "row", "2", "column", "1", "placeholderIndex", "0", "value", "high");
        // Deletes rule 1, (18, empty), so the (65, high) rule moves up to row 1.
        command("deleteRow", "row", "1", "column", "0");

        // Rows 0 and 1: the header row and the one remaining rule.
        String data = command("getRangeData", "rowStart", "0", "rowExtent", "2", "colStart", "0", "colExtent", "2");
        assertTrue(data.contains("65") && data.contains("high"), data);
        // The angle brackets make the check match only a value that is exactly 18.
        assertFalse(data.contains(">18<"), data);
    }

    @Test
    public void refusesACommandWithoutItsParameters() throws Exception {
        // The column parameter is missing, and the answer names it.
        String answer = command("setCellPHValue", "row", "1");
        assertTrue(answer.contains("column"), answer);
    }

    @Test
    public void readsEditsAndSavesTheTableOfTheFileOpenInTheView() throws Exception {
        String view = open("/Pricing/Rates");
        String info = fileCommand(view, "getTableInfo");
        // Row count 4 is the header row plus the three rules; the metaphor name is the last
        // segment of the file path.
        assertTrue(info.contains("\"columnCount\":2") && info.contains("\"rowCount\":4") && info.contains("\"metaphorName\":\"Rates\""), info);

        // Code 4 is sent before the edits and code 6 after them, and the file on disk is then
        // expected to hold the edits.
        host.act("rma_edit_instance_action", view, "CommandCodeParam", "4");
        // Row 2 is the (40, medium) rule, so its risk becomes average.
        fileCommand(view, "setCellPHValue", "row", "2", "column", "1", "placeholderIndex", "0", "value", "average");
        // Appended after the three rules, so the new rule is row 4.
        fileCommand(view, "addRow", "row", "-1", "addCount", "1");
        fileCommand(view, "setCellPHValue", "row", "4", "column", "0", "placeholderIndex", "0", "value", "80");
        // Deletes (18, high), which is why "high" must be gone from the saved file.
        fileCommand(view, "deleteRow", "row", "1", "column", "0");
        host.act("rma_edit_instance_action", view, "CommandCodeParam", "6");

        String saved = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Rates")), StandardCharsets.UTF_8);
        // The new rule's unset risk cell is written as an empty element.
        assertTrue(saved.contains("<row><cell>40</cell><cell>average</cell></row><row><cell>65</cell><cell>low</cell></row>"
            + "<row><cell>80</cell><cell/></row>") && !saved.contains("high"), saved);
    }

    @Test
    public void filtersTheRulesAndAnswersABadFilter() throws Exception {
        String view = open("/Pricing/Levels");
        // The expression combines or, and, not, parentheses and a quoted term; only the high and
        // low rules are expected back, and the medium one is left out.
        String filtered = fileCommand(view, "getViewData", "sSearch_1", "high or (low and not \"medium\")");
        assertTrue(filtered.contains("\"values\":[\"high\"]") && filtered.contains("\"values\":[\"low\"]")
            && !filtered.contains("\"values\":[\"medium\"]"), filtered);
        // Unbalanced parentheses give an answer that quotes the expression as invalid.
        String bad = fileCommand(view, "getViewData", "sSearch_1", "((high");
        assertTrue(bad.contains("Invalid filter expression: ((high"), bad);
    }
}
