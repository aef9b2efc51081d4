/*
 * Sets up platform folders through system properties, the files the platform's start and
 * compilation leave, a test database, and a repository with a basic decision service template. A
 * session is signed in with DaaS on and a project open, and a REST host is served on it. All tests
 * share one host and repository, so each creates its project under its own name and, except for
 * Orders, deletes it at the end; later list checks depend on that. Platform mode and user roles
 * are set only around the lifecycle requests and cleared in finally blocks.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Creating, renaming, reading, deploying and deleting a project through the projects endpoints, and moving it through
 * the lifecycle, in the session of a user signed in with the DaaS preference (ENABLE_DAAS) on.
 */
public class NdRmaProjectCreateTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    /**
     * The template new projects are made from; its defaultRsd rule service definition supplies the
     * rsdName the tests expect.
     */
    static final String TEMPLATE = "Project Templates/Basic Decision Service Folder/Basic Decision Service";

    /**
     * Every property that start sets; stop clears all of them.
     */
    static final String[] PLATFORM = { "DMP_HOME", "com.quarilix.dmp.dir", "DMP_DATA_DIR", "DMP_REPO_DIR", "DMP_ROOT_DIR",
        "ADVISOR_PROJECT_JARS_DIR", "RMA_DEPLOY_DIR", "RMA_DEPLOY_PORT" };

    @BeforeAll
    static void start() throws Exception {
        // The home and platform folders sit beside each other in the temporary directory.
        System.setProperty("DMP_HOME", new File(dir.toFile(), "home").getPath());
        System.setProperty("com.quarilix.dmp.dir", new File(dir.toFile(), "dmp").getPath());
        // the platform's data folder, where the rule services are deployed from, and the deployment folder
        File data = new File(dir.toFile(), "data");
        // The data, repository and root folders all point to the same data folder.
        for (String name : new String[] { "DMP_DATA_DIR", "DMP_REPO_DIR", "DMP_ROOT_DIR" })
            System.setProperty(name, data.getPath());
        // Project jars are kept under DMP-INF in the data folder.
        System.setProperty("ADVISOR_PROJECT_JARS_DIR", new File(data, "DMP-INF/projectJars").getPath());
        System.setProperty("RMA_DEPLOY_DIR", new File(dir.toFile(), "deployments").getPath());
        System.setProperty("RMA_DEPLOY_PORT", "8080");
        // write takes a folder, then pairs of path and content. The files include an empty
        // deployment-jar list and the compilation results of _Orders, the project the submit test
        // creates.
        NdActionsTestHost.write(data, "component.json", "{}", "DMP-INF/deploymentJars/bkmdeploymentjars.json", "{\"basic\": [], \"basicXml\": []}",
            // what the platform's compilation of project Orders leaves: its server configuration and its project folder
            "DMP-INF/projectCache/_Orders/server-config.json", "<server><service name=\"OrderService\"/></server>",
            "projects/_Orders/server-config.json", "<server/>");
        // Started before the session that uses it is signed in.
        NdTestDatabase.start();
        // what the platform's start leaves in its folder: the component's descriptor and its UI contributions
        NdActionsTestHost.write(NdStandardDMPEndpoints._COMPONENT_JSON_FILE.getParentFile(), "component.json", "{}");
        // An empty JSON array: no UI contributions.
        NdActionsTestHost.write(NdStandardDMPEndpoints.MULTI_PROJECT_UI_CONTRIBUTIONS_FILE.getParentFile(),
            NdStandardDMPEndpoints.MULTI_PROJECT_UI_CONTRIBUTIONS_FILE.getName(), "[]");
        // the workspace: the basic decision service template (a rule service definition) and the project signed in to
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Decision Service");
        // The template's display name and its rule service definition, plus two empty entries.
        NdActionsTestHost.write(new File(dir.toFile(), "repository"), TEMPLATE + "/template.properties", "displayName=Basic Decision Service",
            TEMPLATE + "/Excluded from RMA/defaultRsd.rsd", "name=defaultRsd",
            "Excluded from RMA/defaultRsd", "", "Excluded from RMA/Entry Point Group Template", "");
        // as signing in leaves it: DaaS on (from the ENABLE_DAAS preference), the configured projects, the project open
        session.getSessionProperties().setDaaSEnabled(true);
        // An empty configured-project list.
        session.getSessionProperties().setConfiguredRMAProjectList(new ArrayList<Object>());
        // The signed-in project is opened before the host is built on the session.
        session.setProject(session.getRepository().openProject("/Decision Service"));
        session.getSessionProperties().setApplicationContextRoot(dir.toString());
        session.getSessionProperties().setFileStorageLocation(new File(dir.toFile(), "storage").getPath());
        // The REST host serves the endpoints on this one session.
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        // The host stops before the properties are cleared.
        host.stop();
        for (String name : PLATFORM)
            System.clearProperty(name);
    }

    @Test
    public void createsRenamesReadsAndDeletesAProject() throws Exception {
        // The id is the name with a leading underscore: Pricing gives _Pricing.
        String created = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Pricing\",\"description\":\"prices\"}");
        assertTrue(created.startsWith("201") && created.contains("\"id\":\"_Pricing\"") && created.contains("\"rsdName\":\"defaultRsd\""), created);
        // Renaming keeps the id _Pricing, which the read below still uses.
        String renamed = host.send("PUT", "/rest/blaze/projects/_Pricing", "application/json", "{\"name\":\"Prices\",\"description\":\"all prices\"}");
        assertTrue(renamed.startsWith("200"), renamed);
        String read = host.send("GET", "/rest/blaze/projects/_Pricing", null, null);
        // A project just made from the template is Unconfigured and keeps the template's rule
        // service definition.
        assertTrue(read.startsWith("200") && read.contains("\"name\":\"Prices\"") && read.contains("\"description\":\"all prices\"")
            && read.contains("\"projectStatus\":\"Unconfigured\"") && read.contains("\"rsdName\":\"defaultRsd\""), read);
        // Deleting answers 204 with no body.
        String deleted = host.send("DELETE", "/rest/blaze/projects/_Pricing", null, null);
        assertTrue(deleted.startsWith("204"), deleted);
        String list = host.send("GET", "/rest/blaze/projects/", null, null);
        // The project is gone from the list.
        assertTrue(list.startsWith("200") && !list.contains("_Pricing"), list);
    }

    @Test
    public void createsAProjectWithAnEncodedNameAndNoDescription() throws Exception {
        // With uricomponentEncoded true the name is decoded, so Sales%20Tax becomes "Sales Tax",
        // and its id, as the delete below shows, is _Sales_Tax.
        String created = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Sales%20Tax\",\"uricomponentEncoded\":true}");
        assertTrue(created.startsWith("201") && created.contains("\"name\":\"Sales Tax\""), created);
        assertTrue(host.send("DELETE", "/rest/blaze/projects/_Sales_Tax", null, null).startsWith("204"));
    }

    @Test
    public void showsANewProjectInTheLifecycleAndRefusesToStageItUnconfigured() throws Exception {
        // A project with only a name, no description.
        String created = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Claims\"}");
        assertTrue(created.startsWith("201"), created);
        String lifecycle = host.send("GET", "/rest/blaze/projects-lifecycle/", null, null);
        // A new project shows in the lifecycle with status NEW.
        assertTrue(lifecycle.startsWith("200") && lifecycle.contains("\"id\":\"_Claims\"")
            && lifecycle.contains("\"projectLifeCycleStatus\":\"NEW\""), lifecycle);
        // The staging body is a JSON array of project id and action pairs.
        String staged = host.send("PUT", "/rest/blaze/projects-lifecycle/staging", "application/json",
            "[{\"projectId\":\"_Claims\",\"action\":\"ADD\"}]");
        // Claims has not been configured, so staging it is refused with 400.
        assertTrue(staged.startsWith("400") && staged.contains("Claims is not configured"), staged);
        assertTrue(host.send("DELETE", "/rest/blaze/projects/_Claims", null, null).startsWith("204"));
    }

    @Test
    public void takesProjectsOutOfDeploymentAndTellsTheStatusOfEach() throws Exception {
        assertTrue(host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Quotes\"}").startsWith("201"));
        // The upload names the project with deploymentEnabled false and deployAfterUpload=false,
        // which takes it out of deployment.
        String answer = host.send("POST", "/rest/blaze/projects/?deployAfterUpload=false", "application/json",
            "{\"projectsInfo\":[{\"id\":\"_Quotes\",\"name\":\"Quotes\",\"projectPath\":\"/Quotes\",\"deploymentEnabled\":false}]}");
        assertTrue(answer.startsWith("200") && answer.contains("Removing project Quotes is completed."), answer);
        // Captures the operation id only where percentComplete 100.0 follows it, so the operation
        // must already be finished in the answer.
        Matcher operation = Pattern.compile("\"operationId\":\"([^\"]+)\",\"percentComplete\":100.0").matcher(answer);
        assertTrue(operation.find(), answer);
        // The operation can be looked up afterwards by that id.
        String status = host.send("GET", "/rest/blaze/operations/" + operation.group(1), null, null);
        assertTrue(status.startsWith("200") && status.contains("\"status\":\"COMPLETE\"") && status.contains("\"projectId\":\"_Quotes\""), status);
        String read = host.send("GET", "/rest/blaze/projects/_Quotes", null, null);
        // Reading the project shows deployment switched off.
        assertTrue(read.contains("\"deploymentEnabled\":false"), read);
        assertTrue(host.send("DELETE", "/rest/blaze/projects/_Quotes", null, null).startsWith("204"));
    }

    @Test
    public void submitsAProjectConfiguredByDeployingItsRuleService() throws Exception {
        // Orders matches the _Orders compilation files written in start.
        assertTrue(host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Orders\"}").startsWith("201"));
        // the project's deployment and system definitions (its rule service definition comes from the template)
        NdActionsTestHost.write(new File(dir.toFile(), "repository"), "Orders/Services/Deploy.dd",
            "deploymentEnvironment=Dev\nsourcePackageName=orders\n", "Orders/Services/System.sd", "deploymentEnvironment=Dev\nvendor=Tomcat\n");
        // Deploying the rule service configures the project; the answer is XML that names it
        // _Orders.
        String deployed = host.act("deployRuleService", null, "selected_project_path", "/Orders");
        assertTrue(deployed.contains("<displayName>_Orders</displayName>"), deployed);
        // Once configured, staging succeeds, where it failed for the unconfigured Claims.
        String staged = host.send("PUT", "/rest/blaze/projects-lifecycle/staging", "application/json",
            "[{\"projectId\":\"_Orders\",\"action\":\"ADD\"}]");
        assertTrue(staged.startsWith("200") && staged.contains("Project Orders is staged."), staged);
        // on the platform, by a user who may submit to staging
        System.setProperty("com.quarilix.dmp.enabled", "true");
        // A configurer role on design, which may submit.
        System.setProperty("DMP_USER_ROLES", "COMPONENT_CONFIGURER=design");
        String submitted;
        // The finally block clears both settings even if the request fails, so other tests do not
        // run in platform mode.
        try {
            // async=false makes the answer carry the finished status; the body holds both the
            // lifecycle action and the staging request.
            submitted = host.send("POST", "/rest/blaze/projects-lifecycle/?async=false", "application/json",
                "{\"lifeCycleActionRequest\":{\"action\":\"SUBMITTED\",\"comments\":\"ready\"},"
                    + "\"projectStagingRequests\":[{\"projectId\":\"_Orders\",\"action\":\"ADD\"}]}");
        } finally {
            System.clearProperty("com.quarilix.dmp.enabled");
            System.clearProperty("DMP_USER_ROLES");
        }
        assertTrue(submitted.startsWith("200") && submitted.contains("\"status\":\"COMPLETE\""), submitted);
        // Any operation id in the answer; its status is read back just below.
        Matcher operation = Pattern.compile("\"operationId\":\"([^\"]+)\"").matcher(submitted);
        assertTrue(operation.find() && host.send("GET", "/rest/blaze/operations/" + operation.group(1), null, null)
            .contains("\"status\":\"COMPLETE\""));
        String lifecycle = host.send("GET", "/rest/blaze/projects-lifecycle/", null, null);
        // After submitting, the project's lifecycle status is SUBMITTED.
        assertTrue(lifecycle.contains("\"id\":\"_Orders\"") && lifecycle.contains("\"projectLifeCycleStatus\":\"SUBMITTED\""), lifecycle);
        // an approver approves it, a deployer publishes it
        assertTrue(lifecycle("COMPONENT_APPROVER=staging", "APPROVED").contains("\"status\":\"COMPLETE\""));
        // Each step needs its own role: approver on staging for APPROVED, then deployer on
        // production for PUBLISHED.
        assertTrue(lifecycle("COMPONENT_DEPLOYER=production", "PUBLISHED").contains("\"status\":\"COMPLETE\""));
        lifecycle = host.send("GET", "/rest/blaze/projects-lifecycle/", null, null);
        assertTrue(lifecycle.contains("\"projectLifeCycleStatus\":\"PUBLISHED\""), lifecycle);
        // An unknown task id answers 404.
        assertTrue(host.send("GET", "/rest/blaze/projects-lifecycle/tasks/no-such-task", null, null).startsWith("404"));
    }

    /** Runs a lifecycle action on the platform as a user of those roles. */
    static String lifecycle(String roles, String action) throws Exception {
        // Set only for this request and cleared in finally.
        System.setProperty("com.quarilix.dmp.enabled", "true");
        System.setProperty("DMP_USER_ROLES", roles);
        try {
            // No staging requests here; the action applies to what is already staged.
            return host.send("POST", "/rest/blaze/projects-lifecycle/?async=false", "application/json",
                "{\"lifeCycleActionRequest\":{\"action\":\"" + action + "\",\"comments\":\"ok\"}}");
        } finally {
            System.clearProperty("com.quarilix.dmp.enabled");
            System.clearProperty("DMP_USER_ROLES");
        }
    }

    @Test
    public void refusesAProjectNameWithInvalidCharacters() throws Exception {
        // The asterisk makes the name invalid, so it is refused with 400.
        String answer = host.send("POST", "/rest/blaze/projects/", "application/json", "{\"name\":\"Pri*ing\"}");
        assertTrue(answer.startsWith("400") && answer.contains("not allowed"), answer);
    }
}
