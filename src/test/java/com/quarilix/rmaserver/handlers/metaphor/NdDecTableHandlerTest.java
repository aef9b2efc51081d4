package com.quarilix.rmaserver.handlers.metaphor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The decision table editor's commands through the actions servlet (action metaphor_table_rpc),
 * for a decision table open in a view: columns and rules are added, a cell is edited, a rule is
 * deleted, and the table read back.
 */
public class NdDecTableHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Risk", "<instance template=\"Decision Table\"></instance>");
        viewId = NdActionsTestHost.view(session, "dectable", "/Pricing/Risk").getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String command(String... params) throws Exception {
        return host.act("metaphor_table_rpc", viewId, Stream.concat(Stream.of("appletId", "dt1", "commandName"), Stream.of(params))
            .toArray(String[]::new));
    }

    @Test
    public void editsTheRulesOfTheTable() throws Exception {
        command("addColumn", "col", "0", "optionalColumnName", "age");
        command("addColumn", "col", "1", "optionalColumnName", "risk");
        command("addRow", "row", "-1", "addCount", "2");
        String set = command("setCellPHValue", "row", "1", "column", "0", "placeholderIndex", "0", "value", "18");
        assertTrue(set.contains("18"), set);
        command("setCellPHValue", "row", "2", "column", "0", "placeholderIndex", "0", "value", "65");
        command("setCellPHValue", "row", "2", "column", "1", "placeholderIndex", "0", "value", "high");
        command("deleteRow", "row", "1", "column", "0");

        String data = command("getRangeData", "rowStart", "0", "rowExtent", "2", "colStart", "0", "colExtent", "2");
        assertTrue(data.contains("65") && data.contains("high"), data);
        assertFalse(data.contains(">18<"), data);
    }

    @Test
    public void refusesACommandWithoutItsParameters() throws Exception {
        String answer = command("setCellPHValue", "row", "1");
        assertTrue(answer.contains("column"), answer);
    }
}
