/*
 * Generates a deployment package twice from a one-rule project through the generate_adb handler.
 * The first run writes to an explicit output path. The second run passes an empty path and so
 * falls back to the session's file storage location. The test checks that the package holds the
 * rule and a generated unique-id function, and that no id function file is left in the project's
 * rules folder.
 */
package com.quarilix.rmaserver.handlers.release;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deployment package generation through its action handler. */
class NdRmaAdbGenerationHandlerTest {

    @TempDir
    Path dir;

    @Test
    void writesAPackageOfTheProjectRulesWithItsUniqueId() throws Exception {
        Path repo = dir.resolve("repo");
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), null);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.createProject("Sales", null, true));
        Files.createDirectories(repo.resolve("Sales/rules"));
        // The rule is written straight to disk under the project folder, where generation will
        // read it.
        Files.write(repo.resolve("Sales/rules/discount"), "rule discount : if true then x = 1.".getBytes(StandardCharsets.UTF_8));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        String answer = HttpProxies.text(new NdRmaAdbGenerationHandler().execute(HttpProxies.actionRequest(session,
            "generate_adb", view.getViewId(), "ADBFileName", "Sales", "ADBType", "adb",
            "ADBFilePath", dir.resolve("out").toString(), "ADBReleaseLabel", "r1", "ADBReleaseComments", "first")));

        assertTrue(answer.contains("<status>success</status>"), answer);
        // The output path is built as <ADBFilePath>/<ADBFileName>/<ADBType>/<ADBFileName>.adb,
        // which gives out/Sales/adb/Sales.adb here.
        Path adb = dir.resolve("out/Sales/adb/Sales.adb");
        String content = new String(Files.readAllBytes(adb), StandardCharsets.UTF_8);
        assertTrue(content.contains("rule discount"), content);
        // Only the start of the returned id, "_Sales_, is checked, so anything after the project
        // name may vary.
        assertTrue(content.contains("function nd_getAdbUniqueId() : string { return \"_Sales_"), content);
        assertFalse(Files.exists(repo.resolve("Sales/rules/nd_getAdbUniqueId")), "the id function is removed again");

        // without a path the package goes to the file storage folder (FILE_STORAGE_LOCATION)
        session.getSessionProperties().setFileStorageLocation(dir.resolve("storage").toString());
        answer = HttpProxies.text(new NdRmaAdbGenerationHandler().execute(HttpProxies.actionRequest(session,
            "generate_adb", view.getViewId(), "ADBFileName", "Sales", "ADBType", "adb", "ADBFilePath", "",
            "ADBReleaseLabel", "r2", "ADBReleaseComments", "second")));
        // With an empty ADBFilePath the same layout lands under storage, giving
        // storage/Sales/adb/Sales.adb.
        assertTrue(answer.contains("<status>success</status>") && Files.exists(dir.resolve("storage/Sales/adb/Sales.adb")), answer);
    }
}
