package com.quarilix.rmaserver.handlers.daas.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewImpl;
import com.quarilix.rmaserver.handlers.daas.NdDaasTestHost;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule service configuration of a project: the configuration servlet keeps what the embedding
 * page asks for, and the setup wizard opens the project with it and answers it back.
 */
public class NdDaasSetupWizardTest {

    @TempDir
    static Path dir;

    static NdDaasTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Pricing", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaView view = new NdRmaViewImpl(session, "daasWizard");
        session.openView(view);
        viewId = view.getViewId();
        host = new NdDaasTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static void configure(String projectPath) throws Exception {
        host.send("GET", "/rmaDaasConfiguration?reuseRMASession=true&wizardType=deploy&componentType=unknown"
            + "&projectPath=" + projectPath + "&rsdConfigPath=/Pricing/Services/Quote&entryPointPath=/Pricing/Services/Entry"
            + "&numPagesToSkip=1&deployOnFinish=false", null, null);
    }

    @Test
    public void opensTheProjectWithTheConfigurationItWasGiven() throws Exception {
        configure("/Pricing");
        String answer = host.postAction(NdDaasTestHost.viewAction("openDaasProject", viewId));
        assertTrue(answer.contains("<selected_project_path>/Pricing</selected_project_path>"), answer);
        assertTrue(answer.contains("<rsdConfigPath>/Pricing/Services/Quote</rsdConfigPath>"), answer);
        assertTrue(answer.contains("<configPagePath>/Pricing/Services/Entry</configPagePath>"), answer);
        assertTrue(answer.contains("<numPagesToSkip>1</numPagesToSkip>"), answer);
        assertTrue(answer.contains("<deployOnFinish>false</deployOnFinish>"), answer);
    }

    @Test
    public void reportsAProjectThatIsNotInTheRepository() throws Exception {
        configure("/Missing");
        String answer = host.postAction(NdDaasTestHost.viewAction("openDaasProject", viewId));
        assertTrue(answer.contains("/Missing"), answer);
        assertTrue(!answer.contains("<selected_project_path>"), answer);
    }
}
