package com.quarilix.rmaserver.handlers.lcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lifecycle states of a project entry through the lcm_activity action, on the test database. */
class NdLcmHandlerTest {

    @TempDir
    Path repo;

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    private String lcm(NdRmaSession session, NdRmaView view, String command, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "CommandCodeParam";
        all[1] = command;
        System.arraycopy(params, 0, all, 2, params.length);
        return HttpProxies.text(new NdLcmHandler().execute(
            HttpProxies.actionRequest(session, "lcm_activity", view.getViewId(), all)));
    }

    @Test
    void movesAnEntryThroughItsStatesAsTheRoleAllows() throws Exception {
        NdRepositoryConnection connection = new NdRepositoryConnection();
        connection.setRepositoryName("lcmHandlerRepo");
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), connection);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.createProject("Sales", null, true));
        Files.createDirectories(repo.resolve("Sales/rules"));
        Files.write(repo.resolve("Sales/rules/discount"), "rule discount".getBytes(StandardCharsets.UTF_8));
        session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(4, "Author"));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        String started = lcm(session, view, "getLCMStates", "instancelocation", "/Sales/rules/discount",
            "instanceDisplayName", "discount");
        assertTrue(started.contains("\"lcmProcessStatusId\":1"), started);
        assertTrue(started.contains("SUBMITTED"), started);

        String submitted = lcm(session, view, "changeLCMState", "instancelocation", "/Sales/rules/discount",
            "newStateId", "2", "comments", "please review");
        assertTrue(submitted.contains("<status>success</status>"), submitted);
        assertTrue(submitted.contains("\"lcmProcessStatusId\":2"), submitted);
        // an author may not approve: the only state offered is the one it is in
        assertTrue(!submitted.contains("APPROVED") && !submitted.contains("REJECTED"), submitted);

        session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(1, "RmaAdmin"));
        String offered = lcm(session, view, "getLCMStates", "instancelocation", "/Sales/rules/discount");
        assertTrue(offered.contains("APPROVED") && offered.contains("REJECTED"), offered);
        String approved = lcm(session, view, "changeLCMState", "instancelocation", "/Sales/rules/discount",
            "newStateId", "3", "comments", "fine");
        assertTrue(approved.contains("\"lcmProcessStatusId\":3"), approved);
    }

    @Test
    void answersAMissingCommandWithItsError() throws Exception {
        NdRmaSession session = new NdRmaSession();
        session.setRepository(new NdRmaRepository(repo.toFile(), null));
        session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(1, "RmaAdmin"));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);
        com.quarilix.rmaserver.common.NdRmaServerException e = org.junit.jupiter.api.Assertions.assertThrows(
            com.quarilix.rmaserver.common.NdRmaServerException.class, () -> new NdLcmHandler().execute(
                HttpProxies.actionRequest(session, "lcm_activity", view.getViewId())));
        assertEquals("Missing request parameter: CommandCodeParam", e.getMessage());
    }
}
