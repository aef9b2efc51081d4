/*
 * Sets up one pricing session with a PMML scorecard size limit of 3 and the resource managers a
 * signed-in session carries, then opens a pmml view and starts a host that all tests share. A
 * scorecard file is handed straight to the scorecard import manager, and the contextId in its JSON
 * answer links the later handle_pmml requests to that upload. The models are read before the
 * import, and the import writes the file into the upload's target folder. start must run first,
 * and stop closes the host after all tests.
 */
package com.quarilix.rmaserver.handlers.metaphor.pmml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PMML scorecard import through the actions servlet (action handle_pmml): a scorecard file is
 * uploaded to the session's scorecard import manager (as the REST upload does), its models are read
 * and it is imported into a folder of the project; the upload limits come from the session's size
 * setting, and a request for an import context that was never made is refused.
 */
public class NdRmaPMMLImportHandlerTest {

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
     * Repository folder under dir, used to check that the imported file exists.
     */
    static File root;

    @BeforeAll
    static void start() throws Exception {
        root = new File(dir.toFile(), "repository");
        session = NdActionsTestHost.pricing(dir);
        // The file restrictions answer turns this 3 into bytes: 3 × 1024 × 1024 = 3145728.
        session.getSessionProperties().setMaxPMMLScorecardModelSize(Integer.valueOf(3));
        // the resource managers a signed-in session has
        NdRmaResourceManagerFactory managers = new NdRmaResourceManagerFactory(session);
        // The factory is initialised, then stored under RMA_RESOURCE_MANAGER, the key the upload
        // step reads it back by.
        managers.init();
        session.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", managers);
        viewId = NdActionsTestHost.view(session, "pmml", null).getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void importsTheModelsOfAnUploadedScorecard() throws Exception {
        // One file description, and upload properties with the target folder and a 3 MB cap
        // matching the session limit.
        Hashtable<String, Object> file = new Hashtable<>();
        file.put("fileName", "risk.pmml");
        Hashtable<String, Object> upload = new Hashtable<>();
        upload.put("targetDir", "/Pricing/Models");
        upload.put("maxFileSizeInMB", Integer.valueOf(3));
        // A scorecard named Risk with initial score 20 and one characteristic, age. The models
        // answer must echo the name and the score.
        String pmml = "<PMML version=\"4.2\"><Scorecard modelName=\"Risk\" functionName=\"regression\" initialScore=\"20\">"
            + "<Characteristics><Characteristic name=\"age\"/></Characteristics></Scorecard></PMML>";
        // The file description and the stream share index 0 of their arrays. The answer is JSON
        // that carries contextId.
        String uploaded = ((NdRmaResourceManagerFactory) session.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER"))
            .getPMMLScorecardImportManager().saveResources(session.getProject(), new Hashtable[] { file },
                new InputStream[] { new ByteArrayInputStream(pmml.getBytes(StandardCharsets.UTF_8)) }, upload).getResponse();
        // Keeps only the digits after contextId. For example, an answer holding "contextId":5
        // gives 5. If the key is missing, the whole answer is kept and the later checks fail with
        // it shown.
        String contextId = uploaded.replaceAll(".*\"contextId\":(\\d+).*", "$1");

        String[] models = host.post(NdActionsTestHost.action("handle_pmml", viewId, "commandName", "COMMAND_PMML_GET_MODELS",
            "ImportContextIdParam", contextId));
        // The failure message joins the upload answer and the models answer, so a wrong context id
        // can be seen.
        assertTrue(models[1].contains("success") && models[1].contains("\"modelName\":\"Risk\"")
            && models[1].contains("\"initialScore\":\"20\""), uploaded + models[1]);
        // The import request names no folder. The file must still land in the upload's targetDir,
        // as the check on risk.pmml shows.
        String[] imported = host.post(NdActionsTestHost.action("handle_pmml", viewId, "commandName", "COMMAND_PMML_IMPORT",
            "ImportContextIdParam", contextId));
        assertTrue(imported[1].contains("success"), imported[1]);
        assertTrue(new File(root, "Pricing/Models/risk.pmml").isFile());
    }

    @Test
    public void givesTheUploadLimitsOfTheSession() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("handle_pmml", viewId, "commandName", "COMMAND_PMML_GET_FILE_RESTRICTIONS"));
        // maxFileSize is in bytes: the session limit 3 gives 3 × 1048576 = 3145728.
        assertTrue(answer[1].contains("success") && answer[1].contains("\"maxFileSize\":3145728"), answer[1]);
    }

    @Test
    public void refusesAnImportContextThatWasNeverMade() throws Exception {
        // Context id 7 is sent without any upload that is meant to have made it, and the invalid
        // id error is expected.
        String[] answer = host.post(NdActionsTestHost.action("handle_pmml", viewId, "commandName", "COMMAND_PMML_GET_MODELS",
            "ImportContextIdParam", "7"));
        assertTrue(answer[1].contains("error") && answer[1].contains("Invalid import context id"), answer[1]);
    }
}
