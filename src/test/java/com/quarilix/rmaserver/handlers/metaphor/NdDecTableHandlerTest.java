package com.quarilix.rmaserver.handlers.metaphor;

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
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        Files.write(new File(root, "Pricing/Risk").toPath(),
            "<instance template=\"Decision Table\"></instance>".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaProject project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        NdRmaView view = new NdRmaViewImpl(session, "dectable");
        view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation("/Pricing/Risk")));
        session.openView(view);
        viewId = view.getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String command(String... params) throws Exception {
        String[] all = new String[params.length + 4];
        all[0] = "appletId";
        all[1] = "dt1";
        all[2] = "commandName";
        System.arraycopy(params, 0, all, 3, params.length);
        String[] answer = host.post(NdActionsTestHost.action("metaphor_table_rpc", viewId, all));
        return answer[0] + " " + answer[1];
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
