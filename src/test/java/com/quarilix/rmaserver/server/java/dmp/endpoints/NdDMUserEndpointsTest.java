package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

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
        System.setProperty("com.quarilix.dmp.enabled", "true");
        // A JSON array of user/role pairs. The listing test expects "ann" with ComponentAdmin
        // back.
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
        // Only the INTERNAL type is served; the same path with application/json gets 406.
        String answer = host.send("GET", "/rest/blaze/dm/users?includeRoles=true", null, null, NdActionsTestHost.INTERNAL);
        assertTrue(answer.startsWith("200") && answer.contains("\"ann\"") && answer.contains("ComponentAdmin"), answer);
    }

    @Test
    public void refusesAClientThatDoesNotAcceptTheInternalType() throws Exception {
        String answer = host.send("GET", "/rest/blaze/dm/users", null, null, "application/json");
        assertTrue(answer.startsWith("406"), answer);
    }
}
