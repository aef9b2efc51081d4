package com.quarilix.rmaserver.handlers.daas.deploy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.NdDaasTestHost;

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

    static NdDaasTestHost host;
    static File deployDir;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Empty", null, false);
        deployDir = new File(dir.toFile(), "deployments");
        deployDir.mkdirs();
        System.setProperty("RMA_DEPLOY_DIR", deployDir.getPath());
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.getSessionProperties().setApplicationContextRoot(dir.toString());
        session.getSessionProperties().setFileStorageLocation(new File(dir.toFile(), "storage").getPath());
        host = new NdDaasTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("RMA_DEPLOY_DIR");
        host.stop();
    }

    @Test
    public void refusesAProjectWithoutDefinitions() throws Exception {
        String answer = host.postAction(NdDaasTestHost.action("deployRuleService", "selected_project_path", "/Empty"));
        assertTrue(answer.contains("Exactly one rule service definition, one deployment definition and one system definition are required to deploy."), answer);
    }
}
