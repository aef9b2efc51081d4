/*
 * Sets up a signed-in session the way a client would. It saves a user erin with an encrypted
 * password in the test database, lays out a one-project repository under the webapp folder, turns
 * authorization on in Preferences.xml, then posts rma_app_init and init_repository with erin's
 * credentials. The view id parsed from the login answer is shared by all tests, so bookmarks and
 * the password change act for that one session. Bookmarks go to user_favorites with a
 * CommandCodeParam and an instancelocation. The changed password is checked by decrypting what the
 * authorization DAO returns.
 */
package com.quarilix.rmaserver.handlers.favorite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Favorites through the actions servlet for a user signed in with authorization on: a bookmark
 * added for an entry of the open project is listed, and after removal no longer; the user's password,
 * changed through the user commands handler, is the one the authorization DAO then keeps.
 */
public class NdUserFavoritesActionsTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // The database must be running before the user is saved through the authorization DAO.
        NdTestDatabase.start();
        NdSecrtyUser erin = new NdSecrtyUser();
        erin.setUserName("erin");
        erin.setRowStatusCd("Active");
        // Stored encrypted with the default encryption manager;
        // changesThePasswordOfTheSignedInUser decrypts with the same manager to compare.
        erin.setUserPassword(NdRMAEncryptionUtil.encryptPasswordWithDefaultEncryptionManager("Spring-2026"));
        NdDataAccessorFactory.getAuthorizationDao().saveUser(erin);

        Path webapp = NdActionsTestHost.webapp(dir);
        // Repository layout: project Cards with its project.properties and one entry,
        // Rules/Limits. repository.properties names the folder "repository" inside connections.
        Files.createDirectories(webapp.resolve("connections/repository/Cards/Rules"));
        Files.write(webapp.resolve("connections/repository/Cards/project.properties"),
            "displayName=Cards\n".getBytes(StandardCharsets.UTF_8));
        Files.write(webapp.resolve("connections/repository/Cards/Rules/Limits"), "rules".getBytes(StandardCharsets.UTF_8));
        Files.write(webapp.resolve("connections/repository.properties"),
            "repositoryFolder=repository\nrepositoryName=cardsRepository\n".getBytes(StandardCharsets.UTF_8));
        // Started with no session; the session comes from the login posted below.
        host = new NdActionsTestHost(dir, "/rmafavorites", null);
        Path config = webapp.resolve("WEB-INF/rma-config");
        // The configured project location is the path of the project.properties file itself, not
        // just the folder.
        Files.write(config.resolve("ProjectConfiguration.xml"), ("<project-configuration type=\"RMA\">"
            + "<project><display-name>Cards</display-name><location>/Cards/project.properties</location></project>"
            + "</project-configuration>").getBytes(StandardCharsets.UTF_8));
        String preferences = new String(Files.readAllBytes(config.resolve("Preferences.xml")), StandardCharsets.UTF_8);
        // Plain text replacement: if Preferences.xml does not contain this exact disabled entry,
        // nothing changes and authorization stays as configured.
        Files.write(config.resolve("Preferences.xml"), preferences.replace(
            "<name>ENABLE_AUTHORIZATION</name><value>false</value>",
            "<name>ENABLE_AUTHORIZATION</name><value>true</value>").getBytes(StandardCharsets.UTF_8));

        host.post(NdActionsTestHost.action("rma_app_init", null, "APPLICATION_TYPE", "RMA"));
        // Login uses the password saved above; the answer must carry a view id, or start fails
        // with the login text as its message.
        String login = host.post(NdActionsTestHost.action("init_repository", null, "elm_username", "erin",
            "elm_password", "Spring-2026"))[1];
        // Only the first view_id attribute in the answer is taken.
        Matcher m = Pattern.compile("view_id=\"([^\"]+)\"").matcher(login);
        assertTrue(m.find(), login);
        viewId = m.group(1);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static String post(String... params) throws Exception {
        return host.post(NdActionsTestHost.action("user_favorites", viewId, params))[1];
    }

    @Test
    public void addsListsAndRemovesABookmark() throws Exception {
        // Adding Limits, then listing, then removing it: the list must show the location after
        // adding and not after removal.
        String added = post("CommandCodeParam", "1", "instancelocation", "/Cards/Rules/Limits");
        assertTrue(added.contains("<status>success</status>"), added);
        String listed = post("CommandCodeParam", "3");
        assertTrue(listed.contains("/Cards/Rules/Limits"), listed);

        String removed = post("CommandCodeParam", "2", "instancelocation", "/Cards/Rules/Limits");
        assertTrue(removed.contains("<status>success</status>"), removed);
        assertFalse(post("CommandCodeParam", "3").contains("/Cards/Rules/Limits"));
    }

    @Test
    public void changesThePasswordOfTheSignedInUser() throws Exception {
        // A confirmation that differs from the new password is refused, which leaves Spring-2026
        // valid for the second attempt.
        String mismatch = host.post(NdActionsTestHost.action("user_change_password", viewId, "elm_password", "Spring-2026",
            "elm_new_password", "Summer-2026", "elm_new_confirm_password", "Sumer-2026"))[1];
        assertTrue(mismatch.contains("<status>error</status>"), mismatch);
        String changed = host.post(NdActionsTestHost.action("user_change_password", viewId, "elm_password", "Spring-2026",
            "elm_new_password", "Summer-2026", "elm_new_confirm_password", "Summer-2026"))[1];
        assertTrue(changed.contains("<status>success</status>"), changed);
        String stored = NdDataAccessorFactory.getAuthorizationDao().findUserByName("erin").getUserPassword();
        assertEquals("Summer-2026", NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(stored));
    }

    @Test
    public void refusesABookmarkForAnEntryNotInTheProject() throws Exception {
        // Missing does not exist in the Cards project, so the add is answered with an error
        // message and no success status.
        String refused = post("CommandCodeParam", "1", "instancelocation", "/Cards/Rules/Missing");
        assertTrue(refused.contains("<error-msg>") && !refused.contains("<status>success</status>"), refused);
    }
}
