/*
 * Drives the rule service setup wizard: a GET to /rmaDaasConfiguration hands the configuration
 * controller a project path, a rule service definition path, an entry point path and page options,
 * and actions sent with the wizard's view id then answer that configuration back as XML. One host,
 * session and view id are shared by all tests, so each test calls configure before acting instead
 * of relying on what another test left behind. Project files are written only under Pricing, which
 * the project info checks contrast with Empty, and nothing is ever created for /Missing.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /**
     * JUnit creates this folder once for the class; the repository and webapp folders live under
     * it, and the session is built on it.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * Every act call passes this id, so each action addresses the same wizard view.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // The files written next go to dir/repository, the same folder the entry point test later
        // reads the saved instance from.
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing", "Empty");
        // The project's rule service, deployment and system definitions, and its entry point configuration: an
        // instance whose template allows one entry point signature.
        NdActionsTestHost.write(new File(dir.toFile(), "repository"),
            "Pricing/Services/Quote.rsd", "name=Quote\nruleServiceName=QuoteService\nentryPoint.0=quote|quote|Decision|Applicant\n",
            "Pricing/Services/Deploy.dd", "deploymentEnvironment=Dev\nsourcePackageName=pricing\n",
            "Pricing/Services/System.sd", "deploymentEnvironment=Dev\nvendor=Tomcat\n",
            "Pricing/Templates/Entry.tpl", "<template name=\"Entry\"><provider location=\"Rule Service Entry Point\">"
                + "<template uuid=\"quote(Applicant) : Decision\"/></provider></template>",
            "Pricing/Services/Entry", "<instance template=\"/Pricing/Templates/Entry.tpl\"><value name=\"Rule Service Entry Point\"/></instance>");
        // configure requires the body to be exactly "setup wizard page", so this file must exist
        // in the host's webapp folder before any configuration request.
        Files.write(Files.createDirectories(NdActionsTestHost.webapp(dir)).resolve("daasSetupWizard.html"),
            "setup wizard page".getBytes(StandardCharsets.UTF_8));
        viewId = NdActionsTestHost.view(session, "daasWizard", null).getViewId();
        // Mounted at the path that configure requests.
        host = new NdActionsTestHost(dir, session, NdDaasConfigurationController.class.getName(), "/rmaDaasConfiguration");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Example: configure("/Pricing") sends componentType=unknown; only the test that reads rule
     * content straight from the open answer passes dm.
     */
    private static void configure(String projectPath) throws Exception {
        configure(projectPath, "unknown");
    }

    private static void configure(String projectPath, String componentType) throws Exception {
        // Only projectPath and componentType vary; rsdConfigPath, entryPointPath, numPagesToSkip=1
        // and deployOnFinish=false are fixed here, and the first test expects exactly these values
        // echoed. page[0] is the status as text and page[1] is the body.
        String[] page = host.get("/rmaDaasConfiguration?reuseRMASession=true&wizardType=deploy&componentType=" + componentType
            + "&projectPath=" + projectPath + "&rsdConfigPath=/Pricing/Services/Quote&entryPointPath=/Pricing/Services/Entry"
            + "&numPagesToSkip=1&deployOnFinish=false");
        // the configuration is kept and the wizard's page shown
        assertTrue(page[0].equals("200") && page[1].equals("setup wizard page"), page[0] + " " + page[1]);
    }

    @Test
    public void opensTheProjectWithTheConfigurationItWasGiven() throws Exception {
        configure("/Pricing");
        // The entryPointPath given to the controller comes back under the name configPagePath.
        String answer = host.act("openDaasProject", viewId);
        assertTrue(answer.contains("<selected_project_path>/Pricing</selected_project_path>"), answer);
        assertTrue(answer.contains("<rsdConfigPath>/Pricing/Services/Quote</rsdConfigPath>"), answer);
        assertTrue(answer.contains("<configPagePath>/Pricing/Services/Entry</configPagePath>"), answer);
        assertTrue(answer.contains("<numPagesToSkip>1</numPagesToSkip>"), answer);
        assertTrue(answer.contains("<deployOnFinish>false</deployOnFinish>"), answer);
    }

    @Test
    public void savesTheEntryPointOfTheRuleService() throws Exception {
        configure("/Pricing");
        host.act("openDaasProject", viewId);
        String answer = host.act("editEntryPoint", viewId, "configPagePath", "/Pricing/Services/Entry");
        assertTrue(answer.contains("<configPagePath>/Pricing/Services/Entry</configPagePath>"), answer);
        // Finishing writes the entry point instance back to its repository file. The instance
        // written at start had an empty value element, so the signature found afterwards must come
        // from the template's one allowed entry point.
        host.act("finishProjectConfig", viewId);
        String saved = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Services/Entry")), StandardCharsets.UTF_8);
        assertTrue(saved.contains(">quote(Applicant) : Decision</value>"), saved);
    }

    @Test
    public void tellsWhetherTheProjectHoldsConfiguredRuleServiceDefinitions() throws Exception {
        configure("/Pricing");
        host.act("openDaasProject", viewId);
        String answer = host.act("getProjectInfo", viewId);
        // Pricing holds the .rsd, .dd and .sd files written at start, so both flags are true;
        // nothing was written for Empty, so both flags are false in the second check.
        assertTrue(answer.contains("<hasDMContent>true</hasDMContent><isConfiguredDMContent>true</isConfiguredDMContent>"), answer);
        // Reconfiguring and reopening on the same view changes which project the info is asked
        // about.
        configure("/Empty");
        host.act("openDaasProject", viewId);
        answer = host.act("getProjectInfo", viewId);
        assertTrue(answer.contains("<hasDMContent>false</hasDMContent><isConfiguredDMContent>false</isConfiguredDMContent>"), answer);
    }

    @Test
    public void tellsTheRuleContentOfTheProjectItOpens() throws Exception {
        // With componentType dm, the open answer itself is checked for hasDMContent, without a
        // getProjectInfo call.
        configure("/Pricing", "dm");
        String answer = host.act("openDaasProject", viewId);
        assertTrue(answer.contains("<hasDMContent>true</hasDMContent>"), answer);
        // another project than the one open in the session
        configure("/Empty", "dm");
        answer = host.act("openDaasProject", viewId);
        assertTrue(answer.contains("<selected_project_path>/Empty</selected_project_path>") && answer.contains("<hasDMContent>false</hasDMContent>"), answer);
    }

    @Test
    public void reportsAProjectThatIsNotInTheRepository() throws Exception {
        // No files exist for Missing, so the answer only names the path and holds no
        // selected_project_path element.
        configure("/Missing");
        String answer = host.act("openDaasProject", viewId);
        assertTrue(answer.contains("/Missing"), answer);
        assertTrue(!answer.contains("<selected_project_path>"), answer);
    }
}
