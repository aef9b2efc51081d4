/*
 * Calls the check-in handler directly, with requests built by HttpProxies against a session that
 * has a repository and one open view. A request that names no project must come back with an error
 * status. The same call with /Sales and a message must then succeed.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Checking in a new project through checkInProject / isProjectCheckedIn. */
class NdProjectCheckInHandlerTest {

    @TempDir
    Path repo;

    @Test
    void checksInANewProjectAndAsksForAProject() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), null);
        // The project to check in exists beforehand, but it is never set as the session's project.
        repository.createProject("Sales", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        String unnamed = HttpProxies.text(new NdProjectCheckInHandler().execute(
            HttpProxies.actionRequest(session, "checkInProject", view.getViewId())));
        // Without selected_project_path the handler answers with an error status rather than
        // throwing.
        assertTrue(unnamed.contains("<status>error</status>"), unnamed);

        String checkedIn = HttpProxies.text(new NdProjectCheckInHandler().execute(HttpProxies.actionRequest(session,
            "checkInProject", view.getViewId(), "selected_project_path", "/Sales", "checkInMessage", "first version")));
        // The reply names the project's properties file, /Sales/project.properties, not the folder
        // /Sales that was sent.
        assertTrue(checkedIn.contains("<status>success</status>") && checkedIn.contains("<selected_project_path>/Sales/project.properties</selected_project_path>"), checkedIn);
    }
}
