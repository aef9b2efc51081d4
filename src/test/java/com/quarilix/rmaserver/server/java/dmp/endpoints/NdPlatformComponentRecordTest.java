/*
 * Runs the component-info and user endpoints in platform mode, against a component file written
 * under a temporary home folder. start writes DMP-INF/component.json, points DMP_HOME at it and
 * sets the platform settings before building the REST host. Those settings include the current
 * user, its admin role and the user list; stop clears them after the host stops. The first test
 * reads the record, renames it, sees the new name in the current-user answer, and is refused a
 * name with invalid characters. The second checks that both users in the setting appear in the
 * user list.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The component's record as the platform keeps it (its component file), read and renamed over REST in platform mode. */
class NdPlatformComponentRecordTest {

    /**
     * Name and value pairs, set in start and cleared by name in stop. The admin role given to the
     * current user is the role under which the rename in the test is expected to succeed.
     */
    private static final String[][] SETTINGS = { { "com.quarilix.dmp.enabled", "true" },
        { "DMP_COMPONENT_UUID", "c-1" }, { "DMP_COMPONENT_ID", "c-1" }, { "DMP_COMPONENT_INSTANCE_UUID", "i-1" }, { "DMP_USER_ID", "ann" },
        { "DMP_USER_ROLES", "COMPONENT_ADMIN=design" }, { "DMP_USERS", "[{\"userName\":\"ann\"},{\"userName\":\"bob\"}]" } };

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home/DMP-INF"));
        // The record's type and version are expected back joined as "Decision Modeler 8.1". The
        // solution's name is expected as Shop, and createdBy as the component owner.
        Files.write(home.resolve("component.json"), ("{\"name\":\"Pricing\",\"description\":\"Prices\",\"type\":\"Decision Modeler\","
            + "\"version\":\"8.1\",\"createdBy\":\"carl\",\"createdTS\":\"2026-02-01\",\"solution\":{\"name\":\"Shop\"},"
            + "\"instances\":[{\"id\":\"i-1\",\"env\":\"root\"},{\"id\":\"i-2\",\"env\":\"staging\"}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("DMP_HOME", dir.resolve("home").toString());
        for (String[] s : SETTINGS) {
            System.setProperty(s[0], s[1]);
        }
        host = NdActionsTestHost.rest(dir, null);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        for (String[] s : SETTINGS) {
            System.clearProperty(s[0]);
        }
        // DMP_HOME is not part of SETTINGS, so it is cleared on its own.
        System.clearProperty("DMP_HOME");
    }

    @Test
    void theComponentInfoIsReadFromThePlatformAndRenamedByAnAdministrator() throws Exception {
        String info = host.send("GET", "/rest/blaze/dm/component-info", null, null, NdActionsTestHost.INTERNAL);
        assertTrue(info.startsWith("200") && info.contains("\"componentName\":\"Pricing\"") && info.contains("Shop")
            && info.contains("Decision Modeler 8.1"), info);
        String put = host.send("PUT", "/rest/blaze/dm/component-info", "application/json",
            "{\"name\":\"Pricing Rules\",\"description\":\"Prices of the shop\"}", NdActionsTestHost.INTERNAL);
        assertTrue(put.startsWith("200") && put.contains("Pricing Rules"), put);
        String current = host.send("GET", "/rest/blaze/dm/users/current", null, null, NdActionsTestHost.INTERNAL);
        assertTrue(current.contains("\"componentName\":\"Pricing Rules\"") && current.contains("\"componentOwner\":\"carl\""), current);
        // A name with punctuation is expected to be refused with the message checked below.
        String bad = host.send("PUT", "/rest/blaze/dm/component-info", "application/json",
            "{\"name\":\"Pricing-Rules!\",\"description\":\"x\"}", NdActionsTestHost.INTERNAL);
        assertTrue(bad.contains("Component name has invalid characters."), bad);
    }

    @Test
    void theUsersOfThePlatformAreListed() throws Exception {
        String users = host.send("GET", "/rest/blaze/dm/users", null, null, NdActionsTestHost.INTERNAL);
        assertTrue(users.startsWith("200") && users.contains("\"ann\"") && users.contains("\"bob\""), users);
    }
}
