/*
 * Runs three database tools through their main methods against a test database started once for
 * the class. The run helper swaps System.in and System.out, feeds the given input and returns
 * everything printed. The encryption test encrypts a password and checks that the properties
 * configurer decrypts it back. The migration test first checks the generated DDL script on a
 * separate empty in-memory database, then runs the migration against the shared database and
 * counts the rows it inserted.
 */
package com.quarilix.rmaserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdApplicationContextProvider;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.data.java.NdApplicationPropertiesConfigurer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The database tools as programs: NdRMAEncryptionUtil, NdRmaDbScriptGenerator and NdRmaDbMigrationScript. */
class NdRmaDbToolsTest {

    private static String url;

    @BeforeAll
    static void database() throws Exception {
        // The URL of the started database, used later to read what the migration wrote.
        url = NdTestDatabase.start();
    }

    /**
     * System.in and System.out are restored in finally, even when main throws, so later tests see
     * the real streams.
     */
    private static String run(Runnable main, String input) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            // Autoflush is on so that every println reaches the buffer before it is read.
            System.setOut(new PrintStream(printed, true));
            main.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void encryptsAPasswordThatTheConfigurerDecrypts() throws Exception {
        String printed = run(() -> {
            try {
                NdRMAEncryptionUtil.main(new String[0]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "s3cret\n");
        // Takes the text after the last colon and space: a printed tail of ": XYZ" followed by a
        // newline gives XYZ.
        String encrypted = printed.substring(printed.lastIndexOf(": ") + 2).trim();
        assertNotEquals("s3cret", encrypted);
        assertTrue(NdRMAEncryptionUtil.isTextEncrypted(encrypted));

        NdApplicationPropertiesConfigurer configurer = new NdApplicationPropertiesConfigurer();
        Path file = Files.createTempFile("database", ".properties");
        Files.write(file, ("database.driver=org.hsqldb.jdbc.JDBCDriver\ndatabase.password=" + encrypted + "\n").getBytes());
        configurer.setLocation(new org.springframework.core.io.FileSystemResource(file.toFile()));
        Properties loaded = new Properties();
        // loadProperties is not public, so it is made accessible and called through reflection
        // with an empty Properties that it fills.
        Method load = NdApplicationPropertiesConfigurer.class.getDeclaredMethod("loadProperties", Properties.class);
        load.setAccessible(true);
        load.invoke(configurer, loaded);
        // The encrypted value in the file comes back as the plain password.
        assertEquals("s3cret", loaded.getProperty("database.password"));
        assertEquals("org.hsqldb.jdbc.JDBCDriver", configurer.getDatabaseDriverClassName());
    }

    @Test
    void writesTheScriptsAndRunsAMigration() throws Exception {
        Path dbScript = NdTestDatabase.installDir().resolve("lib/data/dbscript");
        String ddl = new String(Files.readAllBytes(dbScript.resolve("dbDDLScript.sql")));
        assertTrue(ddl.contains("INSERT INTO SECRTY_ACTION") && ddl.contains("create table SECRTY_USER "), ddl);
        // the script creates the schema on an empty database
        try (Connection empty = DriverManager.getConnection("jdbc:hsqldb:mem:ddlScript", "SA", "")) {
            // Statements are split at a semicolon followed by whitespace that includes a newline;
            // blank pieces, such as the one after the last statement, are skipped.
            for (String statement : ddl.split(";\\s*\\n")) {
                if (!statement.trim().isEmpty()) {
                    empty.createStatement().execute(statement);
                }
            }
            // Status code 3 must read APPROVAL_REQUESTED, which shows the script's insert
            // statements ran as well as its table creation.
            ResultSet rs = empty.createStatement().executeQuery(
                    "SELECT state FROM LCM_PROCESS_STATUS_CODE WHERE statusCodeId = 3");
            rs.next();
            assertEquals("APPROVAL_REQUESTED", rs.getString(1));
        }

        // The migration reads no input; its printed log must show the user role insert.
        String printed = run(() -> NdRmaDbMigrationScript.main(new String[0]), "");
        assertTrue(printed.contains("Executed query: INSERT INTO SECRTY_USER_ROLE"), printed);
        try (Connection connection = DriverManager.getConnection(url, "SA", "");
             ResultSet rs = connection.createStatement().executeQuery(
                     "SELECT COUNT(*) FROM SECRTY_USER_ROLE WHERE roleUniqueName = 'Viewer'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
        // Running the migration also leaves the application context initialized.
        assertTrue(NdApplicationContextProvider.isContextInitialized());
    }
}
