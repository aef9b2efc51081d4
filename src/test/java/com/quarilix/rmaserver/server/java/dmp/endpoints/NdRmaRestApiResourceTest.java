package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The REST API resource: saving models into the project of the signed-in user.
 */
public class NdRmaRestApiResourceTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static final String MULTIPART = "multipart/form-data; boundary=XB";

    @BeforeAll
    static void start() throws Exception {
        host = NdActionsTestHost.rest(dir, pricingUser(dir));
    }

    /** A signed-in user working on the Pricing project of a component with rule services. */
    static NdRmaSession pricingUser(Path dir) throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing");
        session.setProject(session.getRepository().openProject("/Pricing"));
        session.getSessionProperties().setDaaSEnabled(true);
        // the size limits (in MB) as signing in sets them from the preferences
        session.getSessionProperties().setMaxPMMLMiningModelSize(Integer.valueOf(1));
        session.getSessionProperties().setMaxFSMLModelSize(Integer.valueOf(10));
        session.getSessionProperties().setMaxSASProgramSize(Integer.valueOf(10));
        session.getSessionProperties().setMaxPMMLExecutorModelSize(Integer.valueOf(10));
        return session;
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void savesAMiningModelIntoTheProjectOnce() throws Exception {
        String body = NdActionsTestHost.multipart("XB", "uploadFiles", "risk.pmml", "<PMML/>",
            "uploadParams", "{\"modelType\":\"miningmodel\",\"targetDir\":\"/Pricing\"}");
        String first = host.send("POST", "/rest/blaze/models/pmml", MULTIPART, body, NdActionsTestHost.INTERNAL);
        assertTrue(first.startsWith("200") && first.contains("\"imported\":[\"/Pricing/risk.pmml\"]"), first);
        // the same model again is reported, not imported
        String second = host.send("POST", "/rest/blaze/models/pmml", MULTIPART, body, NdActionsTestHost.INTERNAL);
        assertTrue(second.startsWith("200") && second.contains("\"imported\":[]") && second.contains("already exists"), second);
    }

    @Test
    public void reportsAZipOfModelsWithoutItsSectionListAsNotImported() throws Exception {
        // an empty zip archive, and upload parameters that name none of its entries
        String zip = "PK\u0005\u0006" + "\u0000".repeat(18);
        String body = NdActionsTestHost.multipart("XB", "uploadFiles", "models.zip", zip,
            "uploadParams", "{\"modelType\":\"miningmodel\",\"targetDir\":\"/Pricing\"}");
        String answer = host.send("POST", "/rest/blaze/models/pmml", MULTIPART, body, NdActionsTestHost.INTERNAL);
        assertTrue(answer.startsWith("200") && answer.contains("{\"fileName\":\"models.zip\",\"errorReason\":\"invalidEntries\"}"), answer);
    }

    @Test
    public void refusesAMiningModelOverTheSizeLimit() throws Exception {
        String body = NdActionsTestHost.multipart("XB", "uploadFiles", "large.pmml", "<PMML>" + "x".repeat(1024 * 1024) + "</PMML>",
            "uploadParams", "{\"modelType\":\"miningmodel\",\"targetDir\":\"/Pricing\"}");
        String answer = host.send("POST", "/rest/blaze/models/pmml", MULTIPART, body, NdActionsTestHost.INTERNAL);
        assertTrue(answer.contains("\"fileName\":\"large.pmml\",\"errorReason\":\"invalidFile\""), answer);
    }

    @Test
    public void importsATreeAndASasProgramAndRefusesAnExecutorModelWithoutItsLicence() throws Exception {
        String tree = host.send("POST", "/rest/blaze/models/fsml", MULTIPART, NdActionsTestHost.multipart("XB", "uploadFiles", "segments.fsml",
            "<fsml><tree name=\"Segments\"/></fsml>", "uploadParams", "{\"modelType\":\"decisiontree\",\"targetDir\":\"/Pricing/Trees\"}"),
            NdActionsTestHost.INTERNAL);
        assertTrue(tree.startsWith("200") && tree.contains("\"fileName\":\"segments.fsml\",\"status\":\"OK\""), tree);
        String sas = host.send("POST", "/rest/blaze/models/sasprogram", MULTIPART, NdActionsTestHost.multipart("XB", "uploadFiles", "score.sas",
            "data scored; set input; run;", "uploadParams", "{\"targetDir\":\"/Pricing/SAS\",\"sasProgramName\":\"score.sas\","
            + "\"ImportContextIdParam\":\"\",\"prefix\":\"\",\"overwriteEntities\":\"false\",\"addToSubFolder\":\"false\",\"isMultistep\":\"false\"}"),
            NdActionsTestHost.INTERNAL);
        assertTrue(sas.startsWith("200") && sas.contains("\"imported\":[\"/Pricing/SAS/score.sas\"]"), sas);
        String executor = host.send("POST", "/rest/blaze/models/jpmml", MULTIPART, NdActionsTestHost.multipart("XB", "uploadFiles", "churn.pmml",
            "<PMML/>", "uploadParams", "{\"modelType\":\"jpmml\",\"overwriteEntities\":\"true\",\"targetDir\":\"/Pricing\"}"),
            NdActionsTestHost.INTERNAL);
        assertTrue(executor.startsWith("500") && executor.contains("not licensed"), executor);
    }
}
