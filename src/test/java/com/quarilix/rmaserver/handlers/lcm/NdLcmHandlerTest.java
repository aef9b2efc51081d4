/*
 * Moves the entry /Sales/rules/discount through its lifecycle states. Commands are posted as
 * lcm_activity actions to a test host, and the offered states are read either through that host or
 * by calling NdLcmHandler directly on a request built from the same session. The acting user is
 * the session's userObject property, swapped between an Author and an RmaAdmin taken from the test
 * database; both paths see each swap because they share that session. The database is started once
 * for the class, while each test gets its own temp repository.
 */
package com.quarilix.rmaserver.handlers.lcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lifecycle states of a project entry through the lcm_activity action: submit, the approver's task list, rework and approval, on the test database. */
class NdLcmHandlerTest {

    @TempDir
    Path repo;

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    private String lcm(NdRmaSession session, NdRmaView view, String command, String... params) throws Exception {
        // CommandCodeParam and the command go first, then the params; the handler is run directly,
        // without going through the host's servlet.
        String[] all = new String[params.length + 2];
        all[0] = "CommandCodeParam";
        all[1] = command;
        System.arraycopy(params, 0, all, 2, params.length);
        return HttpProxies.text(new NdLcmHandler().execute(
            HttpProxies.actionRequest(session, "lcm_activity", view.getViewId(), all)));
    }

    /** A command on the entries of the request (the client's locations), with the task list view asked for. */
    private static String onEntry(NdActionsTestHost host, String viewId, String command, String comments) throws Exception {
        // The entry is placed by inserting a data block before the closing action-request tag of
        // the built request; String.replace would insert it before every such tag.
        // PageViewRequested asks for the approver task list in the answer.
        return host.post(NdActionsTestHost.action("lcm_activity", viewId, "CommandCodeParam", command,
            "PageViewRequested", "approver_activity_list", "comments", comments).replace("</action-request>",
            "<data><locations><entry>/Sales/rules/discount</entry></locations></data></action-request>"))[1];
    }

    @Test
    void movesAnEntryThroughItsStatesAsTheRoleAllows() throws Exception {
        NdRepositoryConnection connection = new NdRepositoryConnection();
        connection.setRepositoryName("lcmHandlerRepo");
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), connection);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        // The Sales project is created before its rules folder and the discount entry file are
        // written into the repository folder.
        session.setProject(repository.createProject("Sales", null, true));
        Files.createDirectories(repo.resolve("Sales/rules"));
        Files.write(repo.resolve("Sales/rules/discount"), "rule discount".getBytes(StandardCharsets.UTF_8));
        // The first acting user has the Author role.
        session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(4, "Author"));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);
        // The host keeps its own files under a host subfolder of the temp repository, beside the
        // Sales project folder.
        NdActionsTestHost host = new NdActionsTestHost(repo.resolve("host"), session);
        try {
            String started = host.post(NdActionsTestHost.action("lcm_activity", view.getViewId(), "CommandCodeParam",
                "getLCMStates", "instancelocation", "/Sales/rules/discount", "instanceDisplayName", "discount"))[1];
            // A fresh entry is reported with status id 1 and offers the approval request.
            assertTrue(started.contains("\"lcmProcessStatusId\":1") && started.contains("APPROVAL_REQUESTED"), started);

            String submitted = onEntry(host, view.getViewId(), "APPROVAL_REQUESTED_CMD", "please review");
            assertTrue(submitted.contains("<status>success</status>"), submitted);
            // an author may not approve: the only state offered is the one it is in
            String offered = lcm(session, view, "getLCMStates", "instancelocation", "/Sales/rules/discount");
            // After submission the author is offered only the current state, status id 3, with no
            // rework.
            assertTrue(offered.contains("\"lcmProcessStatusId\":3") && !offered.contains("REWORK"), offered);

            // Switching userObject to the admin changes who acts for both the host and direct
            // handler calls.
            session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(1, "RmaAdmin"));
            String tasks = onEntry(host, view.getViewId(), "task_list", "");
            assertTrue(tasks.contains("\"instanceLocation\":\"/Sales/rules/discount\",\"processStatusName\":\"APPROVAL_REQUESTED\""), tasks);
            String rejected = onEntry(host, view.getViewId(), "REJECT_CMD", "limits missing");
            // After rejection the returned task list no longer names the discount entry.
            assertTrue(rejected.contains("<status>success</status>") && !rejected.contains("discount"), rejected);

            session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(4, "Author"));
            offered = lcm(session, view, "getLCMStates", "instancelocation", "/Sales/rules/discount");
            // Back as the author, the rejected entry is at status id 2 and may be submitted again.
            assertTrue(offered.contains("\"lcmProcessStatusId\":2") && offered.contains("APPROVAL_REQUESTED"), offered);
            onEntry(host, view.getViewId(), "APPROVAL_REQUESTED_CMD", "limits added");

            session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(1, "RmaAdmin"));
            onEntry(host, view.getViewId(), "APPROVE_CMD", "fine");
            String approved = lcm(session, view, "getLCMStates", "instancelocation", "/Sales/rules/discount");
            // After the admin's approval the entry reports status id 6 with the approval comment
            // "fine".
            assertTrue(approved.contains("\"lcmProcessStatusId\":6") && approved.contains("\"comments\":\"fine\""), approved);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the host running.
            host.stop();
        }
    }

    @Test
    void answersAMissingCommandWithItsError() throws Exception {
        NdRmaSession session = new NdRmaSession();
        // A repository with no connection and no project is enough, since the handler fails before
        // using either.
        session.setRepository(new NdRmaRepository(repo.toFile(), null));
        session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(1, "RmaAdmin"));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);
        // Without CommandCodeParam the handler throws instead of answering, and the message names
        // the missing parameter.
        com.quarilix.rmaserver.common.NdRmaServerException e = org.junit.jupiter.api.Assertions.assertThrows(
            com.quarilix.rmaserver.common.NdRmaServerException.class, () -> new NdLcmHandler().execute(
                HttpProxies.actionRequest(session, "lcm_activity", view.getViewId())));
        assertEquals("Missing request parameter: CommandCodeParam", e.getMessage());
    }
}
