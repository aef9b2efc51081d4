/*
 * Tests of the users endpoints under /rest/blaze/dm, served through a REST host that is built
 * after the test database starts and two system properties are set. The first two tests go over
 * HTTP and read the status at the start of the answer text. The third calls _updatePermissions
 * directly and checks the stored result through the authorization DAO.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The users endpoints of the component on the platform, as the Jersey application serves them.
 */
public class NdDMUserEndpointsTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Started first, so the database exists for the host and for the DAO read in the last
        // test.
        NdTestDatabase.start();
        // The roles JSON gives user ann the role ComponentAdmin, which the listing test expects;
        // both properties are cleared in stop so they do not carry into later test classes in the
        // same JVM.
        System.setProperty("com.quarilix.dmp.enabled", "true");
        System.setProperty("DMP_COMPONENT_USER_ROLES", "[{\"userName\":\"ann\",\"role\":\"ComponentAdmin\"}]");
        host = NdActionsTestHost.rest(dir, NdActionsTestHost.session(dir, true));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("com.quarilix.dmp.enabled");
        System.clearProperty("DMP_COMPONENT_USER_ROLES");
    }

    @Test
    public void listsTheRolesOfTheComponentUsers() throws Exception {
        // The Accept type is NdActionsTestHost.INTERNAL, and includeRoles=true asks for each
        // user's roles in the list.
        String answer = host.send("GET", "/rest/blaze/dm/users?includeRoles=true", null, null, NdActionsTestHost.INTERNAL);
        assertTrue(answer.startsWith("200") && answer.contains("\"ann\"") && answer.contains("ComponentAdmin"), answer);
    }

    @Test
    public void refusesAClientThatDoesNotAcceptTheInternalType() throws Exception {
        // With a plain application/json Accept type, the endpoint answers 406 Not Acceptable.
        String answer = host.send("GET", "/rest/blaze/dm/users", null, null, "application/json");
        assertTrue(answer.startsWith("406"), answer);
    }

    @Test
    public void aPermissionUpdateKeepsTheAuthorizationsOfTheUsersItDoesNotList() throws Exception {
        NdDMUserEndpoints endpoints = new NdDMUserEndpoints(null);
        // Two separate updates, each listing one user: the second names only dana, so it must
        // leave cody's earlier permission set in place.
        for (String user : new String[] { "cody", "dana" }) {
            // Each user gets the role COMPONENT_APPROVER and FullAccess to Claims, and Claims maps
            // to the path /Claims.
            endpoints._updatePermissions(null, Map.of(user, new NdManageTeamEndpointsUtil.UserDetails(user, "Lee", "COMPONENT_APPROVER")),
                Map.of(user, Map.of("Claims", "FullAccess")), Map.of("Claims", "/Claims"));
        }
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        // Looks up cody's party id by user name, which the permission query needs.
        Long cody = ((NdSecrtyUser) dao.getUsersByNames(List.of("cody")).get("cody")).getUserPartyId();
        // A non-empty list of permission set names shows that dana's update did not remove cody's
        // authorization.
        assertFalse(dao.getPermissionSetNamesByUserIds(List.of(cody), null).isEmpty(), "cody keeps the access given before");
    }
}
