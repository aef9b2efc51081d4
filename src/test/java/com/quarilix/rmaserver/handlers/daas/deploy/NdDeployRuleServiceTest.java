package com.quarilix.rmaserver.handlers.daas.deploy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.server.NdRulesetPushState;
import com.quarilix.rmaserver.server.java.dmp.NdAdvisorRmaDMPComponent;

import java.io.File;
import java.nio.file.Path;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deploying a project's rule service through the actions servlet: a project must hold exactly one
 * rule service, deployment and system definition. Its functions answer at /rma/<id> (the ruleset push state) while
 * it is deployed.
 */
public class NdDeployRuleServiceTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static File deployDir;
    static File data;
    static String home;

    @BeforeAll
    static void start() throws Exception {
        deployDir = new File(dir.toFile(), "deployments");
        deployDir.mkdirs();
        System.setProperty("RMA_DEPLOY_DIR", deployDir.getPath());
        // This port is the one that appears in the WSDL links asserted below.
        System.setProperty("RMA_DEPLOY_PORT", "8080");
        // the platform home, where a deployment is kept too
        home = System.getProperty("DMP_HOME");
        System.setProperty("DMP_HOME", new File(dir.toFile(), "home").getPath());
        // The platform data folder with the lists of jars a rule service function is built with.
        data = new File(dir.toFile(), "data");
        // Empty jar lists are enough to build a function; without this file the deploy has no
        // lists to read.
        NdActionsTestHost.write(data, "DMP-INF/deploymentJars/bkmdeploymentjars.json", "{\"basic\": [], \"basicXml\": []}");
        // Root, repository and data folders all point at the same folder, so the functions folder
        // checked below lies under data.
        System.setProperty("DMP_ROOT_DIR", data.getPath());
        System.setProperty("DMP_REPO_DIR", data.getPath());
        System.setProperty("DMP_DATA_DIR", data.getPath());
        System.setProperty("ADVISOR_PROJECT_JARS_DIR", new File(data, "DMP-INF/projectJars").getPath());
        // Empty has no definitions and serves refusesAProjectWithoutDefinitions.
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Empty", "Pricing");
        // The rule service, deployment and system definitions of project Pricing.
        NdActionsTestHost.write(new File(dir.toFile(), "repository"),
            "Pricing/Services/Quote.rsd", "name=Quote\nruleServiceName=QuoteService\nentryPoint.0=quote|quote|Decision|Applicant\n"
                + "entryPoint.1=rate|rate|Rate|Applicant\n",
            "Pricing/Services/Deploy.dd", "deploymentEnvironment=Dev\nsourcePackageName=pricing\n",
            "Pricing/Services/System.sd", "deploymentEnvironment=Dev\nvendor=Tomcat\n");
        session.getSessionProperties().setApplicationContextRoot(dir.toString());
        session.getSessionProperties().setFileStorageLocation(new File(dir.toFile(), "storage").getPath());
        // as web.xml maps them: the REST application at /rest/*, the ruleset push state at the other paths
        host = new NdActionsTestHost(dir, "/rma", session, ServletContainer.class.getName() + "?javax.ws.rs.Application="
            + NdAdvisorRmaDMPComponent.class.getName(), "/rest/*", NdRulesetPushState.class.getName(), "/*");
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("RMA_DEPLOY_DIR");
        System.clearProperty("RMA_DEPLOY_PORT");
        if (home == null)
            System.clearProperty("DMP_HOME");
        else
            System.setProperty("DMP_HOME", home);
        System.clearProperty("DMP_DATA_DIR");
        System.clearProperty("DMP_ROOT_DIR");
        System.clearProperty("DMP_REPO_DIR");
        System.clearProperty("ADVISOR_PROJECT_JARS_DIR");
        host.stop();
    }

    @Test
    public void deploysTheRuleServiceAndReadsItBack() throws Exception {
        // Before the deploy the function is unknown; this shows that the 200 later comes from the
        // deploy.
        String function = host.send("GET", "/quote", null, null);
        assertTrue(function.startsWith("404 ") && function.contains("Invalid function id: quote."), function);
        String answer = host.act("deployRuleService", null, "selected_project_path", "/Pricing");
        // The deployed name is the project path with its slash turned into an underscore:
        // "/Pricing" gives "_Pricing", and the link is built from port 8080 and that name.
        assertTrue(answer.contains("<wsdlLink>http://localhost:8080/_Pricing/RmaDynamicWebService/solutionid?wsdl</wsdlLink>")
            && answer.contains("<displayName>_Pricing</displayName>"), answer);
        // Read back: the deployed service has a link, a service never deployed has none.
        String links = host.act("getWsdlLink", null, "list_projects", "_Pricing", "list_projects", "_Empty");
        assertTrue(links.contains("<preference name=\"_Pricing\" wsdlLink=\"http://localhost:8080/_Pricing/RmaDynamicWebService/solutionid?wsdl\"/>")
            && links.contains("<preference name=\"_Empty\"/>"), links);
        // A function per entry point, and the undeployed service has neither link nor functions any more.
        assertTrue(new File(data, "functions/_Pricing/quote.function.json").isFile() && new File(data, "functions/_Pricing/rate.function.json").isFile());
        // the functions are answered as soon as they are deployed, and no more once undeployed
        for (String id : new String[] { "quote", "rate" }) {
            function = host.send("GET", "/" + id, null, null);
            assertTrue(function.startsWith("200 ") && function.contains("\"id\":\"" + id + "\"") && function.contains("\"projectId\":\"_Pricing\""), function);
        }
        // The undeploy must remove the link, the war and the functions folder together; the
        // asserts below check all three.
        answer = host.act("undeployRuleService", null, "selected_project_path", "/Pricing");
        assertTrue(answer.contains("<displayName>_Pricing</displayName>"), answer);
        links = host.act("getWsdlLink", null, "list_projects", "_Pricing");
        assertTrue(links.contains("<preference name=\"_Pricing\"/>") && !new File(deployDir, "_Pricing.war").exists()
            && !new File(data, "functions/_Pricing").exists(), links);
        function = host.send("GET", "/rate", null, null);
        assertTrue(function.startsWith("404 ") && function.contains("Invalid function id: rate."), function);
    }

    @Test
    public void refusesAProjectWithoutDefinitions() throws Exception {
        String answer = host.act("deployRuleService", null, "selected_project_path", "/Empty");
        assertTrue(answer.contains("Exactly one rule service definition, one deployment definition and one system definition are required to deploy."), answer);
    }
}
