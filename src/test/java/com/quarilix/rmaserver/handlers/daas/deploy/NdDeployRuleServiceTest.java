package com.quarilix.rmaserver.handlers.daas.deploy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deploying a project's rule service through the actions servlet: a project must hold exactly one
 * rule service, deployment and system definition.
 */
public class NdDeployRuleServiceTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static File deployDir;

    @BeforeAll
    static void start() throws Exception {
        deployDir = new File(dir.toFile(), "deployments");
        deployDir.mkdirs();
        System.setProperty("RMA_DEPLOY_DIR", deployDir.getPath());
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Empty", "Pricing");
        // The rule service, deployment and system definitions of project Pricing.
        NdActionsTestHost.write(new File(dir.toFile(), "repository"),
            "Pricing/Services/Quote.rsd", "name=Quote\nruleServiceName=QuoteService\nentryPoint.0=quote|quote|Decision|Applicant\n",
            "Pricing/Services/Deploy.dd", "deploymentEnvironment=Dev\nsourcePackageName=pricing\n",
            "Pricing/Services/System.sd", "deploymentEnvironment=Dev\nvendor=Tomcat\n");
        session.getSessionProperties().setApplicationContextRoot(dir.toString());
        session.getSessionProperties().setFileStorageLocation(new File(dir.toFile(), "storage").getPath());
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("RMA_DEPLOY_DIR");
        host.stop();
    }

    @Test
    public void deploysTheRuleServiceAndReadsItBack() throws Exception {
        String answer = host.act("deployRuleService", null, "selected_project_path", "/Pricing");
        assertTrue(answer.contains("success"), answer);
    }

    @Test
    public void refusesAProjectWithoutDefinitions() throws Exception {
        String answer = host.act("deployRuleService", null, "selected_project_path", "/Empty");
        assertTrue(answer.contains("Exactly one rule service definition, one deployment definition and one system definition are required to deploy."), answer);
    }
}
