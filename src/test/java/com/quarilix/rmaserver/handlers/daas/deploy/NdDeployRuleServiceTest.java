package com.quarilix.rmaserver.handlers.daas.deploy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.NdDaasTestHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deploying a project's rule service through the actions servlet: the definitions the project
 * holds are deployed to the deployment folder, and the deployment can be read back there.
 */
public class NdDeployRuleServiceTest {

    @TempDir
    static Path dir;

    static NdDaasTestHost host;
    static File deployDir;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Pricing", null, false);
        repository.createProject("Empty", null, false);
        File services = new File(root, "Pricing/Services");
        services.mkdirs();
        write(new File(services, "Quote.rsd"), "name=Quote\nruleServiceName=QuoteService\nentryPoint.0=quote|quote|Decision|Applicant\n");
        write(new File(services, "Quote.dd"), "deploymentEnvironment=RMA_POJO_webservice\nsourcePackageName=quotes\n");
        write(new File(services, "Quote.sd"), "deploymentEnvironment=RMA_POJO_webservice\nenv.Host=127.0.0.1\nenv.Port=8080\n");
        deployDir = new File(dir.toFile(), "deployments");
        deployDir.mkdirs();
        System.setProperty("RMA_DEPLOY_DIR", deployDir.getPath());
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.getSessionProperties().setApplicationContextRoot(dir.toString());
        host = new NdDaasTestHost(dir, session);
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("RMA_DEPLOY_DIR");
        host.stop();
    }

    @Test
    public void deploysTheRuleServiceOfTheProject() throws Exception {
        String answer = host.postAction(NdDaasTestHost.action("deployRuleService", "selected_project_path", "/Pricing"));
        assertTrue(answer.contains("success"), answer);
        File[] wars = deployDir.listFiles((d, n) -> n.endsWith(".war"));
        assertTrue(wars != null && wars.length == 1, answer);
    }

    @Test
    public void refusesAProjectWithoutDefinitions() throws Exception {
        String answer = host.postAction(NdDaasTestHost.action("deployRuleService", "selected_project_path", "/Empty"));
        assertTrue(answer.contains("Exactly one rule service definition, one deployment definition and one system definition are required to deploy."), answer);
    }
}
