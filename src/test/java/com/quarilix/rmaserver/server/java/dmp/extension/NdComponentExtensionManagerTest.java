/*
 * Builds a local extensions folder with one extension, "claims-ext", in a temporary directory: an
 * empty jar, a design.properties and a component.json descriptor. It points the
 * LOCAL_EXTENSIONS_FOLDER and DMP_DATA_DIR system properties at that folder and at a data folder
 * before each test, and clears them after. Each test then asks the factory for a manager and
 * lists, pulls, loads or applies that one extension. The classpath test opens a repository
 * project, and the conflict test writes a stored properties file under the data folder to compare
 * against.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdPromProjectProvider;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.template.repository.NdPromRulesProject;
import com.fico.dmp.component.descriptor.ArchetypeDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The extension manager the factory gives outside the platform: it lists the extensions of the local
 * extensions folder, pulls one with its jars and properties, and reports a property that an applied
 * extension already set to another value.
 */
class NdComponentExtensionManagerTest {

    /**
     * A fresh folder for each test, so every test starts from the same single extension.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void extensions() throws Exception {
        // The extension's own folder; the contribution urls in its descriptor resolve against it,
        // so the jar is expected at local/claims-ext/lib/claims-rules.jar.
        Path ext = Files.createDirectories(dir.resolve("local/claims-ext"));
        Files.createDirectories(ext.resolve("lib"));
        // An empty jar; the tests only check where it is and what classpath entry is made from its
        // name.
        Files.write(ext.resolve("lib/claims-rules.jar"), new byte[0]);
        // claims.limit=100 is the value the conflict test sets against a stored 50.
        Files.write(ext.resolve("design.properties"), "claims.limit=100\n".getBytes(StandardCharsets.UTF_8));
        // groupId and artifactId give the id com.example_claims, the factory id RulesetBKM ties
        // the extension to that project template, and the two contributions are the jar and the
        // properties resource.
        Files.write(ext.resolve("component.json"), ("{\"groupId\":\"com.example\",\"artifactId\":\"claims\","
            + "\"name\":\"Claims\",\"type\":\"Blaze-Extension\","
            + "\"attributes\":{\"attributes\":{\"decisionModelerProperties\":{\"decisionModelerFactoryIds\":[\"RulesetBKM\"]}}},"
            + "\"contributions\":["
            + "{\"kind\":\"asset\",\"type\":\"jar\",\"name\":\"claims-rules.jar\",\"url\":\"lib/claims-rules.jar\"},"
            + "{\"kind\":\"asset\",\"type\":\"resource\",\"name\":\"design.properties\",\"url\":\"design.properties\"}]}")
            .getBytes(StandardCharsets.UTF_8));
        // Set before any test asks the factory for a manager, which each test does only after this
        // setup has run.
        System.setProperty("LOCAL_EXTENSIONS_FOLDER", dir.resolve("local").toString());
        // The conflict test writes the stored design.properties under DMP-INF/extensions in this
        // folder.
        System.setProperty("DMP_DATA_DIR", Files.createDirectories(dir.resolve("data")).toString());
    }

    /**
     * Runs after every test so the properties do not carry into other test classes in the same
     * JVM.
     */
    @AfterEach
    void clear() {
        System.clearProperty("LOCAL_EXTENSIONS_FOLDER");
        System.clearProperty("DMP_DATA_DIR");
    }

    @Test
    void pullsTheExtensionWithItsJarsAndProperties() throws Exception {
        // A null connection context is enough here; this test only lists and pulls, without
        // touching a repository.
        NdComponentExtensionManager manager = NdComponentExtensionManagerFactory.getComponentExtensionManager(null);
        List<ArchetypeDescriptor> available = manager.listAvailableExtensions();
        // Exactly one, because the extensions folder holds only claims-ext.
        assertEquals(1, available.size());

        NdComponentExtension pulled = manager.pullExtension(available.get(0));
        // The id joins groupId and artifactId with an underscore: com.example plus claims gives
        // com.example_claims.
        assertEquals("com.example_claims", pulled.getId());
        // The pulled extension is read back through its asset descriptor file, and load must run
        // before its jars or properties are asked for.
        NdComponentBlazeExtension blaze = new NdComponentBlazeExtension(pulled.getAssetArchetypeDescriptorFile());
        blaze.load();
        // The jar contribution's url, lib/claims-rules.jar, resolved against the extension folder.
        assertEquals(List.of(dir.resolve("local/claims-ext/lib/claims-rules.jar").toFile()), blaze.getProjectJars());
        assertTrue(blaze.getDesignProperties().getPath().endsWith("design.properties"));
    }

    @Test
    void addsTheJarsToTheClasspathOfTheProjectOfItsFactory() throws Exception {
        // the repository holds the project of the RulesetBKM factory the extension names
        NdRmaRepository repository = NdActionsTestHost.session(dir, false, "Project Templates/RulesetBKM Folder/RulesetBKM").getRepository();
        // The manager gets the repository's connection context, so applying can reach the project
        // of the factory the extension names.
        NdComponentExtensionManager manager = NdComponentExtensionManagerFactory.getComponentExtensionManager(repository.getRomConnectionContext());
        // Listing and pulling must come first; apply takes the pulled extension.
        manager.applyExtension(manager.pullExtension(manager.listAvailableExtensions().get(0)));

        // The project is opened by its absolute path, with a leading slash, and unwrapped to its
        // rules project to read the classpath.
        NdPromRulesProject project = (NdPromRulesProject) ((NdPromProjectProvider) repository.openProject(
            "/Project Templates/RulesetBKM Folder/RulesetBKM")).getPromProject();
        // A single entry, made of the jar-classpath prefix and the jar's file name only.
        assertArrayEquals(new String[] { NdComponentExtensionConstants.ADVISOR_JARS_CLASSPATH_PREFIX + "claims-rules.jar" },
            project.getProjectAttributes().getAdditionalClasspathEntries());
    }

    @Test
    void reportsAPropertyAnAppliedExtensionSetOtherwise() throws Exception {
        // No repository is needed; the conflict check works on two property files.
        NdComponentExtensionManager manager = NdComponentExtensionManagerFactory.getComponentExtensionManager(null);
        NdComponentBlazeExtension blaze = new NdComponentBlazeExtension(
            manager.pullExtension(manager.listAvailableExtensions().get(0)).getAssetArchetypeDescriptorFile());
        blaze.load();
        // The properties an applied extension left under DMP-INF/extensions in the data folder.
        File stored = new File(dir.resolve("data/DMP-INF/extensions").toFile(), "design.properties");
        stored.getParentFile().mkdirs();
        // 50 here against 100 in the pulled file, so the key claims.limit has two values.
        Files.write(stored.toPath(), "claims.limit=50\n".getBytes(StandardCharsets.UTF_8));

        // The check compares the pulled design.properties with the stored file and throws on a key
        // set to a different value.
        NdComponentExtensionPropertyConflictException e = assertThrows(NdComponentExtensionPropertyConflictException.class,
            () -> new NdComponentExtensionProperties(blaze)._checkForPropertyConflict(blaze.getDesignProperties(), stored));
        // The message must name the key; it is also passed as the failure text.
        assertTrue(e.getMessage().contains("claims.limit"), e.getMessage());
    }
}
