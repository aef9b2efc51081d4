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
        session.getSessionProperties().setSessionProperty("MAX_PMML_MINING_MODEL_SIZE", Integer.valueOf(10));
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
}
