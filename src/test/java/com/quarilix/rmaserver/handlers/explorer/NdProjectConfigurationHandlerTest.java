/*
 * Drives the configuration handler with a set request and then get requests, on a session whose
 * current project is Sales, with a second project Shared as the sub project. The order matters:
 * the set stores the reference and the later gets read it back. After Shared is deleted from the
 * repository, the same get must report it in invalidSubProjectInfo.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A project's configuration through setProjectConfig / getProjectConfig: adding a sub project, then losing it. */
class NdProjectConfigurationHandlerTest {

    @TempDir
    Path repo;

    @Test
    void addsASubProjectAndReportsItOnceItIsGone() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), null);
        repository.createProject("Shared", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        // Sales becomes the session's project, so setProjectConfig applies to it rather than to
        // Shared.
        session.setProject(repository.createProject("Sales", null, true));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        // The sub project is given by its properties file location; removedBomList is sent empty
        // alongside it.
        String set = HttpProxies.text(new NdProjectConfigurationHandler().execute(HttpProxies.actionRequest(session,
            "setProjectConfig", view.getViewId(), "subProjectList", "/Shared/project.properties", "removedBomList", "")));
        assertTrue(set.contains("<status>success</status>"), set);

        String config = HttpProxies.text(new NdProjectConfigurationHandler().execute(HttpProxies.actionRequest(session,
            "getProjectConfig", view.getViewId())));
        // While Shared exists, invalidSubProjectInfo is present but empty.
        assertTrue(config.contains("/Shared") && config.contains("invalidSubProjectInfo=\"\""), config);

        // The project is deleted straight through the repository, not through a handler, so only
        // the stored configuration still refers to it.
        repository.deleteProject(repository.openProject(NdLocationFactory.createLocation("/Shared")), true, false);
        String lost = HttpProxies.text(new NdProjectConfigurationHandler().execute(HttpProxies.actionRequest(session,
            "getProjectConfig", view.getViewId())));
        // The message sits inside an attribute, so the angle brackets around the location come
        // back escaped as &lt; and &gt;.
        assertTrue(lost.contains("invalidSubProjectInfo=\"Cannot include sub-project Sales: &lt;/Shared/project.properties&gt;\""), lost);
    }
}
