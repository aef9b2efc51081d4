/*
 * Uses the Sales session from the PMML mining model test to upload one SAS program to the SAS
 * program import manager along with the form fields the upload page sends. The file is written at
 * upload time, before any handler call, and the JSON answer gives the context id.
 * import_sas_program then returns a summary naming the file and creates the entities, which must
 * leave a folder. A last request with an id no upload was given must get the error text.
 */
package com.quarilix.rmaserver.handlers.modelimport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Importing a SAS program file: the upload into the SAS program manager, then import_sas_program. */
class NdImportSASProgramHandlerTest {

    /**
     * An instance field, so each test gets a fresh repository.
     */
    @TempDir
    Path repo;

    @Test
    void importsAProgramAndCreatesItsFolderAndRefusesAnUnknownContext() throws Exception {
        // The same setup as the PMML mining model test: project Sales, user admin and the resource
        // managers stored in the session.
        NdRmaSession session = NdImportPMMLMiningModelHandlerTest.salesSession(repo);
        NdRmaResourceManagerFactory factory = (NdRmaResourceManagerFactory) session.getSessionProperties()
            .getSessionProperty("RMA_RESOURCE_MANAGER");
        // The view is opened before its id is used in the handler requests.
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        Hashtable file = new Hashtable();
        file.put("fileName", "score.sas");
        Hashtable props = new Hashtable();
        props.put("targetDir", "/Sales/sas");
        // the upload form's fields
        props.put("ImportContextIdParam", "");
        props.put("sasProgramName", "score");
        props.put("prefix", "sc_");
        props.put("overwriteEntities", "false");
        props.put("addToSubFolder", "true");
        props.put("isMultistep", "false");
        String uploaded = factory.getSASProgramImportManager().saveResources(session.getProject(), new Hashtable[] {file},
            new InputStream[] {new ByteArrayInputStream("data scored; set applicants; score = age * 2; run;".getBytes(StandardCharsets.UTF_8))},
            props).getResponse();
        // find takes the digits after contextId. For example, "contextId":3 gives 3.
        Matcher id = Pattern.compile("\"contextId\":(\\d+)").matcher(uploaded);
        assertTrue(id.find(), uploaded);
        // The program file is already in the target folder straight after the upload.
        assertTrue(Files.readString(repo.resolve("Sales/sas/score.sas")).contains("score = age * 2"));

        String summary = HttpProxies.text(new NdImportSASProgramHandler().execute(HttpProxies.actionRequest(
            session, "import_sas_program", view.getViewId(), "CommandCodeParam", "CMD_GET_SAS_PROGRAM_IMPORT_SUMMARY",
            "ImportContextIdParam", id.group(1))));
        assertTrue(summary.contains("/Sales/sas/score.sas"), summary);

        // OverwriteFolder true goes with the context id. After success the folder Sales/sas/score
        // must exist beside the program file.
        String created = HttpProxies.text(new NdImportSASProgramHandler().execute(HttpProxies.actionRequest(
            session, "import_sas_program", view.getViewId(), "CommandCodeParam", "CMD_CREATE_SAS_PROGRAM_ENTITIES",
            "ImportContextIdParam", id.group(1), "OverwriteFolder", "true")));
        assertTrue(created.contains("<status>success</status>"), created);
        assertTrue(Files.isDirectory(repo.resolve("Sales/sas/score")));

        // Id 99 is one no upload in this test was given, so the answer must report an invalid
        // import context id.
        String unknown = HttpProxies.text(new NdImportSASProgramHandler().execute(HttpProxies.actionRequest(
            session, "import_sas_program", view.getViewId(), "CommandCodeParam", "CMD_GET_SAS_PROGRAM_IMPORT_SUMMARY",
            "ImportContextIdParam", "99")));
        assertTrue(unknown.contains("The import context id is not valid"), unknown);
    }
}
