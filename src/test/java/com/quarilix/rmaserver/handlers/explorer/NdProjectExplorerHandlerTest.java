/*
 * Creates project Sales through the creation handler from a template whose properties file is
 * empty. It then writes a rules folder with one file straight to disk, and asks the explorer
 * handler to show the project, navigate into that folder, and navigate to a location that does not
 * exist. Each request goes to execute directly against the same session and view.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project explorer through its action handler: showing the project and navigating into a folder. */
class NdProjectExplorerHandlerTest {

    @TempDir
    Path repositoryFolder;

    @Test
    void listsTheProjectAndAFolderAndNothingForAMissingEntry() throws Exception {
        Files.createDirectories(repositoryFolder.resolve("Project Templates/Standard/Rules"));
        // An empty template.properties is enough for the template to serve the createProject
        // request below.
        Files.write(repositoryFolder.resolve("Project Templates/Standard/Rules/template.properties"), new byte[0]);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(new NdRmaRepository(repositoryFolder.toFile(), null));
        // The configured project list is set before createProject runs, as the creation tests also
        // do.
        session.getSessionProperties().setConfiguredRMAProjectList(new java.util.ArrayList());
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);
        new NdProjectCreationHandler().execute(HttpProxies.actionRequest(session, "createProject", view.getViewId(),
            "elm_projectName", "Sales", "elm_selectedProjectTemplate", "/Project Templates/Standard/Rules", "elm_projectDescription", ""));
        // The folder and its file are written to disk after the project is created, with no
        // handler call in between, and the explorer still lists them.
        Files.createDirectories(repositoryFolder.resolve("Sales/rules"));
        Files.write(repositoryFolder.resolve("Sales/rules/discount"), "rule discount".getBytes(StandardCharsets.UTF_8));

        String shown = HttpProxies.text(new NdProjectExplorerHandler().execute(
            HttpProxies.actionRequest(session, "show_proj_expl", view.getViewId())));
        // the project shows its folder, which holds its folders
        assertTrue(shown.contains("<status>success</status>") && shown.contains("<location>/Sales</location>")
            && shown.contains("<isProjectRootDirectory>true</isProjectRootDirectory>"), shown);

        String folder = HttpProxies.text(new NdProjectExplorerHandler().execute(
            HttpProxies.actionRequest(session, "navigate_to_entry", view.getViewId(), "location", "/Sales/rules")));
        // The folder's listing includes the file written to disk, discount.
        assertTrue(folder.contains("<status>success</status>") && folder.contains("discount"), folder);

        // Navigating to a missing location still gets an answer rather than a failure.
        String missing = HttpProxies.text(new NdProjectExplorerHandler().execute(
            HttpProxies.actionRequest(session, "navigate_to_entry", view.getViewId(), "location", "/Sales/none")));
        // an entry that is not there lists nothing
        assertTrue(missing.contains("<location parent=\"/Sales/none\"/>"), missing);
    }
}
