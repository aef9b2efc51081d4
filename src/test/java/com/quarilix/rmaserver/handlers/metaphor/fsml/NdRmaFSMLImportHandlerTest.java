/*
 * Sets up one pricing session with an FSML size limit of 3 and the resource managers a signed-in
 * session carries, then opens an fsml view and starts a host that every test shares. A tree file
 * is first handed straight to the tree import manager, whose JSON answer carries the import
 * context id. That id is then passed to handle_fsml, which writes the tree into a repository
 * folder. The requests for upload limits and for an unknown context go through the same action.
 * start must run before the tests, and stop closes the host after them.
 */
package com.quarilix.rmaserver.handlers.metaphor.fsml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FSML tree import through the actions servlet (action handle_fsml): a tree file is uploaded to
 * the session's tree import manager (as the REST upload does) and imported into a folder of the
 * project; the upload limits come from the session's size setting, and a request for an import
 * context that was never made is refused.
 */
public class NdRmaFSMLImportHandlerTest {

    /**
     * Static, so one directory serves the whole class. The repository lives in its repository
     * subfolder.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;
    static NdRmaSession session;
    /**
     * Repository folder under dir, used to read back the file the import writes.
     */
    static File root;

    @BeforeAll
    static void start() throws Exception {
        root = new File(dir.toFile(), "repository");
        session = NdActionsTestHost.pricing(dir);
        // This limit of 3 is what the file restrictions answer gives back in bytes: 3 × 1024 ×
        // 1024 = 3145728.
        session.getSessionProperties().setMaxFSMLModelSize(Integer.valueOf(3));
        // the resource managers a signed-in session has
        NdRmaResourceManagerFactory managers = new NdRmaResourceManagerFactory(session);
        // The factory is initialised before it is stored under RMA_RESOURCE_MANAGER, the key
        // importsAnUploadedTree later reads it back by.
        managers.init();
        session.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", managers);
        viewId = NdActionsTestHost.view(session, "fsml", null).getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void importsAnUploadedTree() throws Exception {
        // file names the one uploaded file. upload carries the target folder and a 3 MB cap, the
        // same as the session's limit.
        Hashtable<String, Object> file = new Hashtable<>();
        file.put("fileName", "segments.fsml");
        Hashtable<String, Object> upload = new Hashtable<>();
        upload.put("targetDir", "/Pricing/Trees");
        upload.put("maxFileSizeInMB", Integer.valueOf(3));
        String fsml = "<fsml><tree name=\"Segments\"><split variable=\"age\" value=\"30\"/></tree></fsml>";
        // saveResources takes arrays kept in step: the file description and the stream at index 0
        // belong to the same upload.
        String uploaded = ((NdRmaResourceManagerFactory) session.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER"))
            .getFSMLTreeImportManager().saveResources(session.getProject(), new Hashtable[] { file },
                new InputStream[] { new ByteArrayInputStream(fsml.getBytes(StandardCharsets.UTF_8)) }, upload).getResponse();
        // The upload must be accepted with status OK before the import is tried.
        assertTrue(uploaded.contains("\"status\":\"OK\""), uploaded);
        // Keeps only the digits after importContextId. For example, an answer holding
        // "importContextId":4 gives 4. If the key is absent, replaceAll returns the whole answer
        // unchanged.
        String contextId = uploaded.replaceAll(".*\"importContextId\":(\\d+).*", "$1");

        // The same id goes in both ImportContextIdParam and FSMLImportContext. The import folder
        // matches the upload's targetDir, so the answer must name /Pricing/Trees/segments.fsml.
        String[] imported = host.post(NdActionsTestHost.action("handle_fsml", viewId, "importFolderLocation", "/Pricing/Trees",
            "commandName", "COMMAND_FSML_IMPORT", "ImportContextIdParam", contextId, "FSMLImportContext", contextId));
        assertTrue(imported[1].contains("success") && imported[1].contains("/Pricing/Trees/segments.fsml"), imported[1]);
        // Reads the file from disk under root, so the test sees that the tree content was written
        // and not only reported.
        assertTrue(new String(Files.readAllBytes(new File(root, "Pricing/Trees/segments.fsml").toPath()),
            StandardCharsets.UTF_8).contains("Segments"));
    }

    @Test
    public void givesTheUploadLimitsOfTheSession() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("handle_fsml", viewId, "importFolderLocation", "/Pricing", "commandName", "COMMAND_FSML_GET_FILE_RESTRICTIONS"));
        // maxFileSize comes back in bytes: the session limit 3 becomes 3 × 1048576 = 3145728.
        assertTrue(answer[1].contains("success") && answer[1].contains("\"maxFileSize\":3145728"), answer[1]);
    }

    @Test
    public void refusesAnImportContextThatWasNeverMade() throws Exception {
        // Asks for terms with context id 7, which no upload in this class is meant to have made,
        // and expects the invalid id error.
        String[] answer = host.post(NdActionsTestHost.action("handle_fsml", viewId, "importFolderLocation", "/Pricing", "commandName", "COMMAND_FSML_GET_TERMS",
            "ImportContextIdParam", "7"));
        assertTrue(answer[1].contains("error") && answer[1].contains("Invalid import context id"), answer[1]);
    }
}
