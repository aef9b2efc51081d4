/*
 * Drives one session through ordered tests that share a host and a view id in static fields. Order
 * 1 starts the application, signs in and captures the view id that post sends with every later
 * action. Order 2 opens /Fraud, which the order-3 tests rely on; order 4 fetches the client
 * strings, and order 5 closes the view and exits. The order-3 tests share one order value, and
 * JUnit doesn't specify how such ties are ordered, so none of them may rely on another. start
 * builds two projects, each with a Rules/Checks file, and gives Fraud extra documents those tests
 * read.
 */
package com.quarilix.rmaserver.handlers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * One browser session through the actions servlet: application start-up, connecting to a file
 * repository with two configured projects, opening one, the session information, the client's
 * strings, closing a view and ending the session.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class NdRepositorySessionActionsTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    /**
     * Null until the order-1 test reads it from the sign-in answer, so actions posted before that
     * carry no view.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        Path webapp = NdActionsTestHost.webapp(dir);
        // The folder names differ from the display names: the Fraud folder is shown as "Fraud
        // checks".
        project(webapp.resolve("connections/repository/Pricing"), "Pricing", "Price rules");
        project(webapp.resolve("connections/repository/Fraud"), "Fraud checks", "Fraud rules");
        // Adds four documents to Fraud's Rules folder: a business term set, a ruleset whose limit
        // amount is 500, a test suite with one test expecting 500 and one expecting 600, and a
        // filter.
        Files.write(webapp.resolve("connections/repository/Fraud/Rules/Card terms"), ("<businessTermSet><name>Card</name>"
            + "<description>Card fraud terms</description></businessTermSet>").getBytes(StandardCharsets.UTF_8));
        Files.write(webapp.resolve("connections/repository/Fraud/Rules/Limits"),
            "<ruleset><limit><amount>500</amount></limit></ruleset>".getBytes(StandardCharsets.UTF_8));
        // The second test expects 600 against the ruleset's 500, so a run of this suite gives two
        // tests and one failure.
        Files.write(webapp.resolve("connections/repository/Fraud/Rules/Limit tests"), ("<testSuite>"
            + "<test name=\"limitIs500\" instance=\"/Fraud/Rules/Limits\" node=\"limit.amount\" expected=\"500\"/>"
            + "<test name=\"limitIs600\" instance=\"/Fraud/Rules/Limits\" node=\"limit.amount\" expected=\"600\"/>"
            + "</testSuite>").getBytes(StandardCharsets.UTF_8));
        Files.write(webapp.resolve("connections/repository/Fraud/Rules/Large amounts"),
            "<filter><name>Large amounts</name></filter>".getBytes(StandardCharsets.UTF_8));
        // Names the folder under connections that holds the projects.
        Files.write(webapp.resolve("connections/repository.properties"),
            "repositoryFolder=repository\n".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(webapp.resolve("WEB-INF/rma-config"));
        // Lists both projects by display name and location; select_project with /Fraud matches the
        // second entry.
        Files.write(webapp.resolve("WEB-INF/rma-config/ProjectConfiguration.xml"), ("<project-configuration type=\"RMA\">"
            + "<project><display-name>Pricing</display-name><location>/Pricing</location></project>"
            + "<project><display-name>Fraud checks</display-name><location>/Fraud</location></project>"
            + "</project-configuration>").getBytes(StandardCharsets.UTF_8));
        host = new NdActionsTestHost(dir, "/rma", null);
    }

    /**
     * Creates the folder with a plain-text Rules/Checks file and a project.properties file
     * carrying the display name and description.
     */
    static void project(Path folder, String name, String description) throws Exception {
        Files.createDirectories(folder.resolve("Rules"));
        Files.write(folder.resolve("Rules/Checks"), "rules".getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve("project.properties"),
            ("displayName=" + name + "\ndescription=" + description + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Posts the action with the current viewId and returns only the answer body.
     */
    static String post(String id, String... params) throws Exception {
        return host.post(NdActionsTestHost.action(id, viewId, params))[1];
    }

    @Test
    @Order(1)
    public void startsTheApplicationAndConnectsToTheRepository() throws Exception {
        String init = post("rma_app_init", "APPLICATION_TYPE", "RMA");
        assertTrue(init.contains("<status>success</status>"), init);
        // the client's strings are cached under a key holding the build number rma_app_init is configured with
        assertTrue(init.matches("(?s).*\"CACHED_FILE_KEY\">browserCacheKey\\w*1\\.0-SNAPSHOT<.*"), init);

        // Signs in with no user name or password; the answer carries the view id of the new view.
        String login = post("init_repository");
        assertTrue(login.contains("<status>success</status>"), login);
        // Takes the first view_id attribute in the answer; every later post in the class sends it.
        Matcher m = Pattern.compile("view_id=\"([^\"]+)\"").matcher(login);
        assertTrue(m.find(), login);
        viewId = m.group(1);

        // Both configured projects must be listed by display name.
        String projects = post("get_all_projects");
        assertTrue(projects.contains("Pricing") && projects.contains("Fraud checks"), projects);
    }

    @Test
    @Order(2)
    public void opensTheSelectedProject() throws Exception {
        // Opens the project by its location; the answer names its display name.
        String selected = post("select_project", "selected_project_path", "/Fraud");
        assertTrue(selected.contains("<status>success</status>"), selected);
        assertTrue(selected.contains("Fraud checks"), selected);

        String info = post("get_session_info");
        assertTrue(info.contains("Fraud checks") && info.contains(">1.0-SNAPSHOT (1.0-SNAPSHOT)<"), info);
        // outside the platform's environment (no DMP_ENV) the DMP session information names the project too
        info = post("get_dmp_session_info");
        assertTrue(info.contains("Fraud checks"), info);
    }

    @Test
    @Order(3)
    public void keepsTheNavigationHistoryOfTheView() throws Exception {
        // historyActionParam 0 with a path records /Fraud/Rules in the view's history;
        // getFullNavigationHistory then has to return it.
        String moved = post("new_navigation_history", "historyActionParam", "0",
            "navigationPathParam", "/Fraud/Rules", "targetTypeParam", "0");
        assertTrue(moved.contains("<status>success</status>"), moved);
        String history = post("new_navigation_history", "historyActionParam", "getFullNavigationHistory");
        assertTrue(history.contains("/Fraud/Rules"), history);
    }

    @Test
    @Order(3)
    public void answersTheCarouselOfALocation() throws Exception {
        // SourceEntityParam 0 with a location answers the carousel items. The value 7, with no
        // location, must be refused with no success status.
        String items = post("get_carousel_data", "SourceEntityParam", "0", "LocationParam", "/Fraud/Rules/Checks");
        assertTrue(items.contains("Fraud checks") && items.contains("/Fraud/Rules/Checks"), items);
        String refused = post("get_carousel_data", "SourceEntityParam", "7");
        assertFalse(refused.contains("<status>success</status>"), refused);
    }

    @Test
    @Order(3)
    public void appliesAFilterOfTheProject() throws Exception {
        // After Checks is applied as a filter, get_filters must list the Large amounts filter
        // document and not Checks, which holds plain text rather than a filter.
        String applied = post("apply_filter", "filterLocation", "/Fraud/Rules/Checks");
        assertTrue(applied.contains("<displayName>Checks</displayName>"), applied);
        String filters = post("get_filters");
        assertTrue(filters.contains("<location>/Fraud/Rules/Large amounts</location>"), filters);
        assertFalse(filters.contains("/Fraud/Rules/Checks<"), filters);
    }

    @Test
    @Order(3)
    public void listsTheBusinessTermSetsOfTheProject() throws Exception {
        // CommandCodeParam 0 lists term sets: only the businessTermSet document, not the filter in
        // the same folder.
        String termsets = post("businessterms", "CommandCodeParam", "0");
        assertTrue(termsets.contains("DisplayName=\"Card terms\"") && termsets.contains("Location=\"/Fraud/Rules/Card terms\""), termsets);
        assertFalse(termsets.contains("Large amounts"), termsets);
        // Without CommandCodeParam, the answer names the missing parameter.
        String refused = host.post(NdActionsTestHost.action("businessterms", viewId))[1];
        assertTrue(refused.contains("CommandCodeParam"), refused);
    }

    @Test
    @Order(3)
    public void loadsAndRunsTheUnitTestsOfTheProject() throws Exception {
        // An empty loadConfig loads the project's own suite. The run then reports two tests and
        // one failure, with the expected and actual values XML-escaped in the message.
        String loaded = post("init_brUnit", "loadConfig", "");
        assertTrue(loaded.contains("<testsuites") && loaded.contains("Fraud checks"), loaded);
        assertTrue(loaded.contains("limitIs500") && loaded.contains("limitIs600"), loaded);
        String run = post("start_brUnit", "run", "");
        assertTrue(run.contains("failures=\"1\" hostname") && run.contains("tests=\"2\" time"), run);
        assertTrue(run.contains("expected &lt;600&gt; but was &lt;500&gt;"), run);
        // A Base64 value the server can't load as a configuration is answered with
        // ConfigLoadFailure.
        String refused = post("init_brUnit", "loadConfig", "bm90IGEgY29uZmln");
        assertTrue(refused.contains("ConfigLoadFailure"), refused);
    }

    @Test
    @Order(3)
    public void loadsAndRunsAnUploadedTestConfiguration() throws Exception {
        // The uploaded configuration names the repository folder on disk and the /Fraud project.
        // It holds one test expecting 700, so the run fails it against the ruleset's 500.
        String config = "<testSuiteConfig name=\"Uploaded limits\" repositoryFolder=\""
            + NdActionsTestHost.webapp(dir).resolve("connections/repository") + "\" project=\"/Fraud\">"
            + "<test name=\"limitIs700\" instance=\"/Fraud/Rules/Limits\" node=\"limit.amount\" expected=\"700\"/>"
            + "</testSuiteConfig>";
        String loaded = post("init_brUnit", "loadConfig", Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8)));
        assertTrue(loaded.contains("Uploaded limits") && loaded.contains("limitIs700"), loaded);
        String run = post("start_brUnit", "run", "");
        assertTrue(run.contains("failures=\"1\" hostname") && run.contains("expected &lt;700&gt; but was &lt;500&gt;"), run);
    }

    @Test
    @Order(3)
    public void refusesAMergeWithoutAComparison() throws Exception {
        // Asks to merge with a diff id although no comparison was run in this view, and expects an
        // error status with a message.
        String merged = post("rma_merge_instance_action", "CommandCodeParam", "20", "DiffUIDParam", "1");
        assertTrue(merged.contains("<error-msg>") && merged.contains("<status>error</status>"), merged);
    }

    @Test
    @Order(3)
    public void answersFavoritesOnlyForASignedInUser() throws Exception {
        // CommandCodeParam 3 must succeed and return no json-data in this session.
        String listed = post("user_favorites", "CommandCodeParam", "3");
        assertTrue(listed.contains("<status>success</status>") && !listed.contains("json-data"), listed);
        // Without CommandCodeParam, the answer names the missing parameter.
        String refused = host.post(NdActionsTestHost.action("user_favorites", viewId))[1];
        assertTrue(refused.contains("CommandCodeParam"), refused);
    }

    @Test
    @Order(3)
    public void refusesAPasswordChangeWithoutAuthorization() throws Exception {
        // The current password is sent with a matching new password and confirmation, and the
        // change must still end in an error status.
        String answer = post("user_change_password", "elm_password", "a", "elm_new_password", "b",
            "elm_new_confirm_password", "b");
        assertTrue(answer.contains("<status>error</status>"), answer);
    }

    @Test
    @Order(3)
    public void refusesAProjectThatIsNotInTheRepository() throws Exception {
        // /Marketing is neither configured nor in the repository; the error message must name the
        // path.
        String answer = post("select_project", "selected_project_path", "/Marketing");
        assertTrue(answer.contains("<error-msg>") && answer.contains("/Marketing"), answer);
        assertFalse(answer.contains("<status>success</status>"), answer);
    }

    @Test
    @Order(4)
    public void answersTheClientStrings() throws Exception {
        String strings = post("get_l10n_strings");
        assertTrue(strings.contains("key=\"month1\""), strings);
        assertTrue(strings.contains("<status>success</status>"), strings);
    }

    @Test
    @Order(5)
    public void closesTheViewAndEndsTheSession() throws Exception {
        // The first remove_view closes the view behind viewId. The second, with the same id, must
        // get an error message and no success status.
        String closed = post("remove_view");
        assertTrue(closed.contains("<status>success</status>"), closed);
        String again = post("remove_view");
        assertTrue(again.contains("<error-msg>"), again);
        assertFalse(again.contains("<status>success</status>"), again);

        // Ends the session after its view is gone.
        String exit = post("rma_app_exit");
        assertTrue(exit.contains("<status>success</status>"), exit);
    }
}
