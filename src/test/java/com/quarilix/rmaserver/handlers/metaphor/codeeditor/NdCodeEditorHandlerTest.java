package com.quarilix.rmaserver.handlers.metaphor.codeeditor;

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
        NdRmaSession session = NdActionsTestHost.pricing(dir);
        appletId = "functions:" + NdActionsTestHost.view(session, "code", null).getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String send(String... params) throws Exception {
        return host.act("handle_code_editor", null, Stream.concat(Stream.of("appletId", appletId), Stream.of(params)).toArray(String[]::new));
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
