package com.quarilix.rmaserver.handlers.metaphor.codeeditor;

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
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The code editor through the actions servlet: text sent for checking is kept, read back with
 * fetchText, checked for errors, and completed from the names it uses.
 */
public class NdCodeEditorHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String appletId;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaProject project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        NdRmaView view = new NdRmaViewImpl(session, "code");
        session.openView(view);
        appletId = "functions:" + view.getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String send(String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "appletId";
        all[1] = appletId;
        System.arraycopy(params, 0, all, 2, params.length);
        String[] answer = host.post(NdActionsTestHost.action("handle_code_editor", null, all));
        return answer[0] + " " + answer[1];
    }

    @Test
    public void keepsTheTextAndReportsItsErrors() throws Exception {
        String errors = send("codeEditorCommand", "fetchErrors", "text", "total = price * (1 + rate;\nreturn total.");
        assertTrue(errors.contains("dataModified") && errors.contains("Unclosed '('"), errors);

        String text = send("codeEditorCommand", "fetchText");
        assertTrue(text.contains("total = price * (1 + rate;"), text);

        String token = send("codeEditorCommand", "fetchToken", "text", "total = price * rate;\nto", "cursor", "24");
        assertTrue(token.contains("Variable$total"), token);
    }
}
