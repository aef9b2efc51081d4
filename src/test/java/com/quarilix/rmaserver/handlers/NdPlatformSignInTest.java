/*
 * Starts a private MariaDB server in a temp folder, creates the rma database and its user through
 * the root account, and sets system properties that turn on platform mode and point it at that
 * database, a repository folder and one platform user with a design role. The one test first runs
 * the script generator and checks the DDL it writes. It then builds a one-project web app with
 * authorization switched on and signs the platform user in through the actions servlet. The class
 * is skipped when the MariaDB tools can't be found, and the server is stopped after all tests.
 */
package com.quarilix.rmaserver.handlers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.util.NdRmaDbScriptGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Platform mode against MariaDB (Debian's mariadb-server; .ci/run installs it): a MariaDB server of its own on a
 * loopback port with its files in a temp folder, seeded by the generator in platform mode, and a platform user signed
 * in through the actions servlet with the role the platform gives it.
 */
class NdPlatformSignInTest {

    /**
     * JUnit makes one temp folder, shared by the static set-up, the test and the tear-down; the
     * database files, logs, socket, repository folder and web app all live under it.
     */
    @TempDir
    static Path dir;

    /**
     * Stays null when the assumption skips the class, which is why stopMariaDB checks it.
     */
    static Process mariadb;

    /**
     * Returns the first executable file called name, searching the PATH folders first and then
     * /usr/sbin and /usr/bin, so sbin folders are searched even when PATH leaves them out; returns
     * null if none matches.
     */
    static String mariadbTool(String name) {
        // If PATH is unset, the concatenation yields the text "null" as the first folder, which
        // simply fails the canExecute check.
        for (String folder : (System.getenv("PATH") + File.pathSeparator + "/usr/sbin:/usr/bin").split(File.pathSeparator)) {
            if (new File(folder, name).canExecute()) {
                return new File(folder, name).getPath();
            }
        }
        return null;
    }

    @BeforeAll
    static void startMariaDB() throws Exception {
        // An assumption rather than an assertion, so a machine without the server reports the
        // tests as skipped, not failed.
        Assumptions.assumeTrue(mariadbTool("mariadbd") != null && mariadbTool("mariadb-install-db") != null,
            "MariaDB (mariadb-server) is not installed");
        Path data = dir.resolve("mariadb");
        // --no-defaults keeps option files on the machine from changing the data folder. The
        // normal root authentication method gives root a password login with an empty password,
        // which the JDBC retry loop below relies on.
        Process install = new ProcessBuilder(mariadbTool("mariadb-install-db"), "--no-defaults", "--datadir=" + data,
            "--auth-root-authentication-method=normal").redirectErrorStream(true)
            .redirectOutput(dir.resolve("install.log").toFile()).start();
        // If initialisation fails, the install log becomes the assertion message.
        assertTrue(install.waitFor() == 0, new String(Files.readAllBytes(dir.resolve("install.log"))));
        int port = NdTestDatabase.freePort();
        // The server listens only on loopback and puts its socket in the temp folder, so it
        // doesn't touch a system server's socket; it runs under the current user's name.
        mariadb = new ProcessBuilder(mariadbTool("mariadbd"), "--no-defaults", "--datadir=" + data, "--port=" + port,
            "--bind-address=127.0.0.1", "--socket=" + dir.resolve("mariadb.sock"), "--user=" + System.getProperty("user.name"))
            .redirectErrorStream(true).redirectOutput(dir.resolve("mariadb.log").toFile()).start();
        String server = "jdbc:mariadb://127.0.0.1:" + port + "/";
        // Retries until the server accepts connections: at most 61 attempts 500 ms apart, about 30
        // seconds in all, after which the last SQLException is rethrown.
        for (int i = 0; ; i++) {
            try (Connection root = DriverManager.getConnection(server, "root", "")) {
                root.createStatement().execute("CREATE DATABASE rma");
                root.createStatement().execute("CREATE USER 'rma'@'localhost' IDENTIFIED BY 'rma'");
                root.createStatement().execute("GRANT ALL ON rma.* TO 'rma'@'localhost'");
                break;
            } catch (SQLException notYet) {
                if (i == 60) {
                    throw notYet;
                }
                Thread.sleep(500);
            }
        }
        // These properties stay set for the rest of the JVM. They give the database URL and
        // credentials, the repository folder, and the platform user u1 with the mapping
        // u1=COMPONENT_APPROVER. The test later reads the generated script from that repository
        // folder (repo/dbDDLScript.sql).
        System.setProperty("com.quarilix.dmp.enabled", "true");
        System.setProperty("DMP_DB_URL", server + "rma");
        System.setProperty("DMP_DB_USER", "rma");
        System.setProperty("DMP_DB_PASSWORD", "rma");
        System.setProperty("DMP_REPO_DIR", Files.createDirectories(dir.resolve("repo")).toString());
        System.setProperty("DMP_USER_ID", "u1");
        System.setProperty("DMP_USER_NAME", "ann");
        System.setProperty("DMP_DESIGN_USER_ROLES", "u1=COMPONENT_APPROVER");
    }

    @AfterAll
    static void stopMariaDB() throws Exception {
        if (mariadb != null) {
            // Waiting after destroy ensures the server has ended before JUnit removes the temp
            // folder it writes to.
            mariadb.destroy();
            mariadb.waitFor();
        }
    }

    @Test
    void signsInWithThePlatformRoleOnTheSeededDatabase() throws Exception {
        NdTestDatabase.install(dir.resolve("install"), "0");
        // The generator is given no arguments, so its target comes from the DMP_* properties set
        // in startMariaDB.
        NdRmaDbScriptGenerator.main(new String[0]);
        String ddl = new String(Files.readAllBytes(dir.resolve("repo/dbDDLScript.sql")), StandardCharsets.UTF_8);
        // The table name and the InnoDB engine clause show the script was written for MariaDB.
        assertTrue(ddl.contains("create table SECRTY_USER ") && ddl.contains("engine=InnoDB"), ddl);

        Path webapp = NdActionsTestHost.webapp(dir);
        // The connections folder gets a repository whose only project is Claims.
        NdActionsTestHost.write(webapp.resolve("connections").toFile(),
            "repository.properties", "repositoryFolder=repository\nrepositoryName=Local repository\n",
            "repository/Claims/project.properties", "displayName=Claims\n");
        Files.createDirectories(webapp.resolve("WEB-INF/rma-config"));
        Files.write(webapp.resolve("WEB-INF/rma-config/ProjectConfiguration.xml"), ("<project-configuration type=\"RMA\">"
            + "<project><display-name>Claims</display-name><location>/Claims</location></project>"
            + "</project-configuration>").getBytes(StandardCharsets.UTF_8));
        // The host is built before Preferences.xml is written; the file is in place before the
        // first action is posted.
        NdActionsTestHost host = new NdActionsTestHost(dir, "/rma", null);
        try {
            // Copies the project's Preferences.xml with only ENABLE_AUTHORIZATION turned on. The
            // replace needs the name and the false value to be adjacent with no whitespace;
            // otherwise the copy is unchanged.
            Files.write(webapp.resolve("WEB-INF/rma-config/Preferences.xml"), new String(Files.readAllBytes(
                Paths.get("src/main/webapp/WEB-INF/rma-config/Preferences.xml")), StandardCharsets.UTF_8)
                .replace("<name>ENABLE_AUTHORIZATION</name><value>false", "<name>ENABLE_AUTHORIZATION</name><value>true")
                .getBytes(StandardCharsets.UTF_8));
            // Index 1 of post's result is the answer body; IS_RUNNING_IN_DMP true shows that the
            // platform mode set above took effect.
            String init = host.post(NdActionsTestHost.action("rma_app_init", null, "APPLICATION_TYPE", "RMA"))[1];
            assertTrue(init.contains("IS_RUNNING_IN_DMP\">true") && init.contains("<status>success</status>"), init);
            // Only a user name is sent, with no password. The Approver role expected back comes
            // from the COMPONENT_APPROVER mapping for u1, whose name is the DMP_USER_NAME value.
            String login = host.post(NdActionsTestHost.action("init_repository", null, "elm_username", "ann"))[1];
            assertTrue(login.contains("<preference name=\"CURRENT_USER\">ann</preference>")
                && login.contains("<preference name=\"USER_ROLES\">Approver</preference>"), login);
        } finally {
            // Stops the host even when an assertion fails.
            host.stop();
        }
    }
}
