package com.quarilix.rmaserver.handlers.metaphor.codeeditor;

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
 * The code editor through the actions servlet: text sent for checking is kept, read back with
 * fetchText, checked for errors, and completed from the names it uses; the text of a function file open in
 * a view is read, changed and saved into the file.
 */
public class NdCodeEditorHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static NdRmaSession session;
    static String appletId;

    @BeforeAll
    static void start() throws Exception {
        session = NdActionsTestHost.pricing(dir, "Pricing/Discount",
            "<instance template=\"Function\"><code><text>return price * 0.9;</text></code></instance>");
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

    /** Opens the function file in a new view, as the browser client does, and sends the code editor command there. */
    private static String inFileView(String... params) throws Exception {
        String view = NdActionsTestHost.view(session, "code", null).getViewId();
        host.act("rma_edit_instance_action", view, "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Discount");
        return host.act("handle_code_editor", view, Stream.concat(Stream.of("appletId", "code:" + view), Stream.of(params))
            .toArray(String[]::new));
    }

    @Test
    public void readsChangesAndSavesTheTextOfTheFunctionFile() throws Exception {
        String text = inFileView("codeEditorCommand", "fetchText");
        assertTrue(text.contains("<codeEditorText>return price * 0.9;</codeEditorText>"), text);

        inFileView("codeEditorCommand", "fetchErrors", "text", "return price * 0.8;");
        send("codeEditorCommand", "save");
        String saved = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Discount")), StandardCharsets.UTF_8);
        assertTrue(saved.contains("<text>return price * 0.8;</text>"), saved);
        String again = inFileView("codeEditorCommand", "fetchText");
        assertTrue(again.contains("<codeEditorText>return price * 0.8;</codeEditorText>"), again);
    }

    @Test
    public void reportsASaveThatCannotWriteTheProject() throws Exception {
        // the project file cannot be written while a folder stands in its place
        Path projectFile = dir.resolve("repository/Pricing/project.properties");
        Path kept = dir.resolve("project.properties.kept");
        Files.move(projectFile, kept);
        Files.createDirectory(projectFile);
        try {
            String answer = send("codeEditorCommand", "save", "text", "return price;");
            assertTrue(answer.contains("<status>error</status>"), answer);
        } finally {
            Files.delete(projectFile);
            Files.move(kept, projectFile);
        }
    }
}
