/*
 * Signs in the seeded admin through the actions servlet, with authorization, the lifecycle and
 * audit logs switched on in a copied Preferences.xml and a download controller mounted at
 * /rmaFileDownload. The ordered tests share one host and view: order 1 changes the admin password
 * and leaves the admin signed in, and orders 2 and 3 work in that session. Order 2 creates a user
 * and submits a state change, then searches the audit log and downloads the report and an ADB
 * release's details. Order 3 publishes the project and reads that release's details. signIn ends
 * the session and starts a new one, so the view id is replaced on each call.
 */
package com.quarilix.rmaserver.handlers.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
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
 * The seeded admin signed in through the actions servlet, on the seeded test database, with authorization, the
 * lifecycle and the audit logs switched on in Preferences.xml: the password change, the audit page search of what
 * sign-in, user creation and a state change wrote, and its report and a release's details from /rmaFileDownload;
 * a publish recorded in the database and its release details.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NdSignedInAdminTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdTestDatabase.start();
        Path webapp = NdActionsTestHost.webapp(dir);
        // write takes a folder followed by pairs of relative path and content; Claims gets a
        // plain-text Coverage document and an XML Limits instance.
        NdActionsTestHost.write(webapp.resolve("connections").toFile(),
            "repository.properties", "repositoryFolder=repository\nrepositoryName=Local repository\n",
            "repository/Claims/project.properties", "displayName=Claims\n",
            "repository/Claims/Rules/Coverage", "Claim amount below policy limit",
            "repository/Claims/Rules/Limits", "<instance><name>Limits</name></instance>");
        Files.createDirectories(webapp.resolve("WEB-INF/rma-config"));
        Files.write(webapp.resolve("WEB-INF/rma-config/ProjectConfiguration.xml"), ("<project-configuration type=\"RMA\">"
            + "<project><display-name>Claims</display-name><location>/Claims</location></project>"
            + "</project-configuration>").getBytes(StandardCharsets.UTF_8));
        // A second servlet, the download controller, is mounted at /rmaFileDownload for the report
        // and release-detail downloads.
        host = new NdActionsTestHost(dir, "/rma", null, "com.quarilix.rmaserver.server.NdRmaFileDownloadController",
            "/rmaFileDownload");
        // One replaceAll turns all three flags from false to true, and $1 keeps the matched name.
        String preferences = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/rma-config/Preferences.xml")),
            StandardCharsets.UTF_8).replaceAll("<name>(ENABLE_AUTHORIZATION|ENABLE_LCM|ENABLE_AUDIT_LOGS)</name><value>false",
            "<name>$1</name><value>true");
        Files.write(webapp.resolve("WEB-INF/rma-config/Preferences.xml"), preferences.getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static String post(String id, String... params) throws Exception {
        return host.post(NdActionsTestHost.action(id, viewId, params))[1];
    }

    /**
     * Exits first to end any earlier session, then clears viewId so the new session starts without
     * a view. A new view id is kept only when the answer has one, so a failed sign-in leaves
     * viewId null. The raw answer is returned for the caller to check.
     */
    static String signIn(String password) throws Exception {
        post("rma_app_exit");
        viewId = null;
        post("rma_app_init", "APPLICATION_TYPE", "RMA");
        String login = post("init_repository", "elm_username", "admin", "elm_password", password);
        Matcher m = Pattern.compile("view_id=\"([^\"]+)\"").matcher(login);
        if (m.find()) {
            viewId = m.group(1);
        }
        return login;
    }

    /**
     * Asks for one page of up to 100 audit rows between two dates, sorted on column 0 in
     * descending order; the tests pass empty strings to search without dates.
     */
    static String audit(String from, String to) throws Exception {
        return post("admin_edit_action", "CommandCodeParam", "1", "PageViewRequested", "Audit", "SubCommand",
            "GetTableData", "FromDate", from, "ToDate", to, "PageStart", "0", "PageSize", "100",
            "SortedColumnIndex", "0", "SortedDirection", "desc");
    }

    @Test
    @Order(1)
    void changesTheAdminPasswordThatThenSignsIn() throws Exception {
        // Signs in with the seeded password; the answer must show the administrator role.
        String login = signIn("admin");
        assertTrue(login.contains("<preference name=\"USER_ROLES\">RMA Administrator</preference>"), login);

        // The first new password is rejected by a password rule whose message the test checks; the
        // second is accepted.
        String refused = post("user_change_password", "elm_password", "admin", "elm_new_password", "Example#2026",
            "elm_new_confirm_password", "Example#2026");
        assertTrue(refused.contains("Password contain company name: example"), refused);
        String changed = post("user_change_password", "elm_password", "admin", "elm_new_password", "Secret#2026",
            "elm_new_confirm_password", "Secret#2026");
        assertTrue(changed.contains("<status>success</status>"), changed);

        // Only the new password signs in now, and this last sign-in leaves the admin session open
        // for the later tests.
        assertFalse(signIn("admin").contains("<status>success</status>"));
        assertTrue(signIn("Secret#2026").contains("RMA Administrator"));
    }

    @Test
    @Order(2)
    void findsWhatSignInUserCreationAndAStateChangeWroteAndReportsIt() throws Exception {
        String created = post("admin_edit_action", "CommandCodeParam", "2", "PageViewRequested", "User", "SubCommand",
            "CreateUser", "elm_username", "approver1", "elm_email", "ann@example.org", "elm_firstname", "Ann",
            "elm_lastname", "Lee", "elm_password", "Review#2026", "elm_status", "Active", "elm_selectGroups", "2",
            "elm_selectRoles", "1");
        assertTrue(created.contains("approver1"), created);
        post("select_project", "selected_project_path", "/Claims");
        post("lcm_activity", "CommandCodeParam", "getLCMStates", "instancelocation", "/Claims/Rules/Coverage");
        // The locations can't be passed as action parameters, so the request XML is edited to
        // insert a data block, listing the Coverage instance, before the closing tag.
        String submitted = host.post(NdActionsTestHost.action("lcm_activity", viewId, "CommandCodeParam",
            "APPROVAL_REQUESTED_CMD", "PageViewRequested", "approver_activity_list", "comments", "please review")
            .replace("</action-request>", "<data><locations><entry>/Claims/Rules/Coverage</entry></locations></data></action-request>"))[1];
        assertTrue(submitted.contains("\"processStatusName\":\"APPROVAL_REQUESTED\""), submitted);

        // Today's date in the local time zone is used as both bounds; a two-day range in the past
        // must return zero results.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String dated = audit(today, today);
        assertTrue(audit("2020-01-01", "2020-01-02").contains("\"totalResultsCount\":0"));
        String all = audit("", "");
        // Each fragment is part of a row as it appears inside a JSON string, so its quotes are
        // backslash-escaped. The rows are a sign-in, a user creation with an empty old value and
        // approver1 as the new value, and a state change from IN_PROGRESS to APPROVAL_REQUESTED;
        // each must appear in both the undated and the dated search.
        for (String row : new String[] { "\\\"Session\\\",\\\"Login\\\"", "\\\"User Created\\\",\\\"\\\",\\\"approver1\\\"",
                "\\\"Process State\\\",\\\"IN_PROGRESS\\\",\\\"APPROVAL_REQUESTED\\\"" }) {
            assertTrue(all.contains(row) && dated.contains(row), row + " in " + all);
        }

        // the report is the page's last search
        String report = host.get("/rmaFileDownload?reportName=AUDIT_REPORT")[1];
        // The report is CSV with a header row; its User Created line holds the same values without
        // the JSON escaping.
        assertTrue(report.startsWith("Log Id,Log Type") && report.contains("User Created,,approver1"), report);

        // Generates an ADB of Claims into the out folder with a release label and comments, which
        // writes an ADB audit row.
        String adb = post("generate_adb", "ADBFileName", "Claims", "ADBType", "adb", "ADBFilePath",
            dir.resolve("out").toString(), "ADBReleaseLabel", "r1", "ADBReleaseComments", "first release");
        assertTrue(adb.contains("<status>success</status>"), adb);
        // Takes the id of the first row whose type is ADB in the unbounded search, then asks for
        // that release's details. The details must list the user, type, label, comments and the
        // project's Limits document.
        Matcher logId = Pattern.compile("\\[(\\d+),\\\\\"ADB\\\\\"").matcher(audit("", ""));
        assertTrue(logId.find());
        String details = host.get("/rmaFileDownload?reportName=RELEASE_DETAILS_REPORT&releaseType=ADB&auditLogId="
            + logId.group(1))[1];
        assertTrue(details.contains("admin,ADB,r1,_Claims_") && details.contains("first release"), details);
        assertTrue(details.contains("/Claims/Rules/Limits"), details);
    }

    @Test
    @Order(3)
    void publishesTheProjectAndReportsTheRelease() throws Exception {
        Files.createDirectories(dir.resolve("published"));
        // Adds a Production connection pointing at the published folder. Backslashes are turned
        // into slashes because a properties file treats a backslash as an escape.
        NdActionsTestHost.write(NdActionsTestHost.webapp(dir).toFile(), "connections/prod_publish.connection",
            "repositoryFolder=" + dir.resolve("published").toString().replace('\\', '/') + "\nrepositoryName=Production\n");
        post("select_project", "selected_project_path", "/Claims");
        // Publishes the selected project with a label and comments; the Limits document must
        // arrive under published/Claims-Prod.
        String published = post("publish_project", "repositoryType", "Production", "publishComments", "first publish",
            "release_label", "p1");
        assertTrue(published.contains("<status>success</status>")
            && Files.isRegularFile(dir.resolve("published/Claims-Prod/Rules/Limits")), published);
        // As with the ADB release, takes the Publish row's id and checks the release details for
        // the user, type, label and comments.
        Matcher logId = Pattern.compile("\\[(\\d+),\\\\\"Publish\\\\\"").matcher(audit("", ""));
        assertTrue(logId.find());
        String details = host.get("/rmaFileDownload?reportName=RELEASE_DETAILS_REPORT&releaseType=PUBLISH&auditLogId="
            + logId.group(1))[1];
        assertTrue(details.contains("admin,PUBLISH,p1,Publish,/Claims/project.properties,") && details.contains("first publish"), details);
    }
}
