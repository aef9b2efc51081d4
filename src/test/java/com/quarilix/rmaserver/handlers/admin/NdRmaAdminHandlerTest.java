/*
 * Runs admin_edit_action through the actions servlet on a session built by hand. The session holds
 * a repository under the temp folder and a user object made by NdTestDatabase with a chosen role
 * id and name, so no sign-in action is needed. One test lists users, permission sets and audit log
 * types as the RmaAdmin role. Two turn authorization on for the Author role and expect refusals.
 * The test database is started once, before all tests.
 */
package com.quarilix.rmaserver.handlers.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The users, permissions and audit pages of admin_edit_action through the actions servlet, on the test database. */
class NdRmaAdminHandlerTest {

    /**
     * An instance field, so each test gets its own temp folder for its host and repository.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    /**
     * Builds a session whose userObject property holds the user built from the role id and name;
     * the repository is opened on repo with null as its second argument.
     */
    private static NdRmaSession session(Path repo, long roleId, String roleName) throws Exception {
        NdRmaSession session = new NdRmaSession();
        session.setRepository(new NdRmaRepository(repo.toFile(), null));
        session.getSessionProperties().setSessionProperty("userObject", NdTestDatabase.user(roleId, roleName));
        return session;
    }

    @Test
    void listsUsersPermissionSetsAndAuditLogTypes() throws Exception {
        // Authorization is left at the session's default here, unlike the refusal tests below.
        NdActionsTestHost host = new NdActionsTestHost(dir, session(dir.resolve("repo"), 1, "RmaAdmin"));
        try {
            // Each page is asked with CommandCodeParam 1; the User and Permission pages use
            // SubCommand List, and the Audit page uses ViewForm, which answers the log types.
            String users = host.post(NdActionsTestHost.action("admin_edit_action", null,
                "PageViewRequested", "User", "CommandCodeParam", "1", "SubCommand", "List"))[1];
            assertTrue(users.contains("<status>success</status>") && users.contains("admin@example.com"), users);

            String permissions = host.post(NdActionsTestHost.action("admin_edit_action", null,
                "PageViewRequested", "Permission", "CommandCodeParam", "1", "SubCommand", "List"))[1];
            assertTrue(permissions.contains("Default_ReadOnlyAccess"), permissions);

            String audit = host.post(NdActionsTestHost.action("admin_edit_action", null,
                "PageViewRequested", "Audit", "CommandCodeParam", "1", "SubCommand", "ViewForm"))[1];
            assertTrue(audit.contains("ProcessStateChange") && audit.contains("Versioning"), audit);
        } finally {
            host.stop();
        }
    }

    @Test
    void refusesARoleWithoutTheAdminFeature() throws Exception {
        NdRmaSession session = session(dir.resolve("repo"), 4, "Author");
        // Authorization is switched on so the Author role's features are checked.
        session.getSessionProperties().setAuthorizationEnabled(true);
        NdActionsTestHost host = new NdActionsTestHost(dir, session);
        try {
            String refused = host.post(NdActionsTestHost.action("admin_edit_action", null,
                "PageViewRequested", "User", "CommandCodeParam", "1", "SubCommand", "List"))[1];
            // The refusal must carry Access denied and none of the listed users.
            assertTrue(refused.contains("Access denied") && !refused.contains("admin@example.com"), refused);
        } finally {
            host.stop();
        }
    }

    @Test
    void refusesTheAuditReportToARoleWithoutTheAuditFeature() throws Exception {
        NdRmaSession session = session(dir.resolve("repo"), 4, "Author");
        session.getSessionProperties().setAuthorizationEnabled(true);
        NdActionsTestHost host = new NdActionsTestHost(dir, session);
        try {
            // RMAReport true asks for the audit report; the Author role must get an error status
            // and none of the log types.
            String refused = host.post(NdActionsTestHost.action("admin_edit_action", null, "PageViewRequested", "Audit",
                "CommandCodeParam", "1", "SubCommand", "ViewForm", "RMAReport", "true"))[1];
            assertTrue(refused.contains("<status>error</status>") && !refused.contains("ProcessStateChange"), refused);
        } finally {
            host.stop();
        }
    }
}
