/*
 * Tests the project-jar command handler end to end on one session and view. A jar built in memory
 * is saved through the project jars resource manager, then listed, browsed by package and by
 * class, imported into the default Java business object model, deleted, and deleted a second time.
 * The steps must run in this order, because the id that the delete needs is read from the list
 * answer. Both platform system properties point at the temporary folder so that the jar store and
 * the projects info resolve there, and they are cleared after each test.
 */
package com.quarilix.rmaserver.handlers.projectconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdRmaProjectJarsResourceManager;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Listing, reading and removing the project jars through manageProjectJar_commands. */
class NdManageProjectJarsHandlerTest {

    @TempDir
    Path dir;

    /**
     * Builds the jar in memory with two entries in the same package. Only the Discount entry
     * starts with the four bytes written here, and the class list and import below expect Discount
     * alone. Closing the ZipOutputStream through try-with-resources writes the zip's central
     * directory before toByteArray reads the bytes.
     */
    private static byte[] jar() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("com/example/pricing/Discount.class"));
            zip.write(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE});
            zip.closeEntry();
            // no class-file header: not a class
            zip.putNextEntry(new ZipEntry("com/example/pricing/Notes.class"));
            zip.write("notes".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Runs after each test and clears both properties set below, so later tests in the same JVM
     * never resolve folders inside a temp directory that has already been deleted.
     */
    @AfterEach
    void platformFolder() {
        System.clearProperty("com.quarilix.dmp.dir");
        System.clearProperty("DMP_HOME");
    }

    @Test
    void listsAndRemovesAnUploadedJar() throws Exception {
        // the platform folder whose DMP-INF/projectJars holds the project jars
        System.setProperty("com.quarilix.dmp.dir", dir.toString());
        // the platform home, whose DMP-INF holds the projects info the classpath sync reads
        System.setProperty("DMP_HOME", dir.toString());
        // DMP-INF is created up front under the temp folder, which both properties name.
        Files.createDirectories(dir.resolve("DMP-INF"));
        NdRmaRepository repository = new NdRmaRepository(dir.resolve("repo").toFile(), null);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.createProject("Common DM Project Folder", null, true));
        // the default Java BOM that classes are imported into
        Files.write(dir.resolve("repo/Common DM Project Folder/Default Java Business Object Model"), new byte[0]);
        // The flag is set before factory.init() runs, so initialisation already sees it.
        session.getSessionProperties().setDaaSEnabled(true);
        NdRmaResourceManagerFactory factory = new NdRmaResourceManagerFactory(session);
        factory.init();
        // Stores the initialised factory as the session property RMA_RESOURCE_MANAGER, so code
        // that reads the session gets this same instance.
        session.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", factory);
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        // the upload saves the jar through the project jars manager
        Hashtable info = new Hashtable();
        // The only upload metadata is the file name, and it becomes the listed label pricing.jar.
        info.put("fileName", "pricing.jar");
        ((NdRmaProjectJarsResourceManager) factory.getProjectJarsResourceManager()).saveResources(session.getProject(),
            new Hashtable[] {info}, new InputStream[] {new ByteArrayInputStream(jar())}, new Hashtable());

        String listed = HttpProxies.text(new NdManageProjectJarsHandler().execute(HttpProxies.actionRequest(
            session, "manageProjectJar_commands", view.getViewId(), "CommandCodeParam", "CMD_GET_ALL_PROJECT_JARS")));
        // The answer is an XML status that wraps JSON entries, and each entry's label is the
        // stored file name.
        assertTrue(listed.contains("<status>success</status>") && listed.contains("\"label\":\"pricing.jar\""), listed);

        String packages = HttpProxies.text(new NdManageProjectJarsHandler().execute(HttpProxies.actionRequest(session,
            "manageProjectJar_commands", view.getViewId(), "CommandCodeParam", "CMD_GET_PROJECT_JAR_PACKAGES", "jarFile", "pricing.jar")));
        // Package names come from the entry paths, so com/example/pricing/Discount.class gives
        // com.example.pricing. Both entries share that package, so it is listed once.
        assertTrue(packages.contains("\"packageList\":[\"com.example.pricing\"]"), packages);
        String classes = HttpProxies.text(new NdManageProjectJarsHandler().execute(HttpProxies.actionRequest(session,
            "manageProjectJar_commands", view.getViewId(), "CommandCodeParam", "CMD_GET_JAR_PACKAGE_CLASSES", "jarFile", "pricing.jar",
            "packageName", "com.example.pricing")));
        // Notes is left out even though its entry name ends in .class.
        assertTrue(classes.contains("\"classList\":[\"Discount\"]"), classes);
        // an empty class list imports every class of the package
        String imported = HttpProxies.text(new com.quarilix.rmaserver.handlers.explorer.NdProjectJavaBomHandler().execute(
            HttpProxies.actionRequest(session, "importJavaClasses", view.getViewId(),
                "importData", "[{\"jarFile\":\"pricing.jar\",\"packageName\":\"com.example.pricing\",\"classList\":[]}]")));
        assertTrue(imported.contains("<status>success</status>"), imported);
        // The BOM file starts empty. After the import its trimmed text must be exactly the one
        // class name, which shows that Notes was not imported.
        assertEquals("com.example.pricing.Discount", new String(Files.readAllBytes(
            dir.resolve("repo/Common DM Project Folder/Default Java Business Object Model")), java.nio.charset.StandardCharsets.UTF_8).trim());

        // Takes the first id in the list JSON. Only one jar was uploaded, so this id is the id of
        // pricing.jar.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\"([^\"]+)\"").matcher(listed);
        assertTrue(id.find(), listed);

        String removed = HttpProxies.text(new NdManageProjectJarsHandler().execute(HttpProxies.actionRequest(
            session, "manageProjectJar_commands", view.getViewId(), "CommandCodeParam", "CMD_DELETE_PROJECT_JAR",
            "FileIdParam", id.group(1))));
        assertTrue(removed.contains("<status>success</status>"), removed);
        // The delete removes the file from DMP-INF/projectJars under the platform folder.
        assertFalse(Files.exists(dir.resolve("DMP-INF/projectJars/pricing.jar")));

        String unknown = HttpProxies.text(new NdManageProjectJarsHandler().execute(HttpProxies.actionRequest(
            session, "manageProjectJar_commands", view.getViewId(), "CommandCodeParam", "CMD_DELETE_PROJECT_JAR",
            "FileIdParam", id.group(1))));
        // Repeating the delete with the same id must fail, because that jar is already gone.
        assertTrue(unknown.contains("<status>error</status>") && unknown.contains("Could not delete requested project jar file"), unknown);
    }
}
