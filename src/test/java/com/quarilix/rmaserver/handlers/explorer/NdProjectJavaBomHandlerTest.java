package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The default Java BOM through the actions servlet: the classes of a project jar's package imported into it, then listed. */
class NdProjectJavaBomHandlerTest {

    @TempDir
    Path dir;

    /**
     * The platform folder is a system property, so it is cleared to keep it from leaking into
     * other tests.
     */
    @AfterEach
    void platformFolder() {
        System.clearProperty("com.quarilix.dmp.dir");
    }

    @Test
    void importsThePackageOfAJarIntoTheDefaultJavaBomAndListsItsClasses() throws Exception {
        // the platform folder whose DMP-INF/projectJars holds the project jars: one with two classes in a package
        System.setProperty("com.quarilix.dmp.dir", dir.toString());
        Files.createDirectories(dir.resolve("DMP-INF/projectJars"));
        try (OutputStream out = Files.newOutputStream(dir.resolve("DMP-INF/projectJars/model.jar"));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : new String[] { "Order", "Customer" }) {
                zip.putNextEntry(new ZipEntry("com/acme/" + name + ".class"));
                // Each entry holds only the class file magic number. Listing packages and
                // importing go by entry names alone.
                zip.write(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE });
                zip.closeEntry();
            }
        }
        // the common project in its folder, and beside it there the default Java BOM, empty, as the repository ships them
        NdRmaSession session = NdActionsTestHost.session(dir, false, "Common DM Project Folder/Common DM Project");
        NdActionsTestHost.write(new File(dir.toFile(), "repository"), "Common DM Project Folder/Default Java Business Object Model", "");
        session.setProject(session.getRepository().openProject("/Common DM Project Folder/Common DM Project"));
        session.getSessionProperties().setDaaSEnabled(true);
        NdRmaResourceManagerFactory factory = new NdRmaResourceManagerFactory(session);
        // init runs before the factory is stored under RMA_RESOURCE_MANAGER.
        factory.init();
        session.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", factory);
        String viewId = NdActionsTestHost.view(session, "explorer", null).getViewId();
        NdActionsTestHost host = new NdActionsTestHost(dir, session);
        try {
            // the client lists the project jars and the jar's packages first
            String listed = host.act("manageProjectJar_commands", viewId, "CommandCodeParam", "CMD_GET_ALL_PROJECT_JARS");
            assertTrue(listed.contains("\"label\":\"model.jar\""), listed);
            String packages = host.act("manageProjectJar_commands", viewId, "CommandCodeParam", "CMD_GET_PROJECT_JAR_PACKAGES",
                "jarFile", "model.jar");
            assertTrue(packages.contains("\"packageList\":[\"com.acme\"]"), packages);
            // an empty class list imports every class of the package
            String imported = host.act("importJavaClasses", viewId,
                "importData", "[{\"jarFile\":\"model.jar\",\"packageName\":\"com.acme\",\"classList\":[]}]");
            assertTrue(imported.contains("<status>success</status>"), imported);

            String content = host.act("getJavaBomContent", viewId, "projectName", "Common DM Project");
            assertTrue(content.contains("<status>success</status>"), content);
            // The jar was written with Order first, yet the content lists Customer before Order.
            // The exact-string check depends on that order.
            assertTrue(content.contains("<javaBom location=\"/Common DM Project Folder/Default Java Business Object Model\">"
                + "Default Java Business Object Model<rmaClass>com.acme.Customer</rmaClass><rmaClass>com.acme.Order</rmaClass></javaBom>"), content);
        } finally {
            host.stop();
        }
    }
}
