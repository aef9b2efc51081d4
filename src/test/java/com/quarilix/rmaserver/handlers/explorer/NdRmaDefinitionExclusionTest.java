/*
 * Builds a webapp folder with a repository connection and a Pricing project holding Rules, Drafts
 * and one .rmad definition that excludes /Pricing/Drafts, plus a project configuration. It starts
 * the host at /rma, turns ENABLE_DAAS on in a copy of the shipped Preferences.xml, and initializes
 * the application. Each explore call logs in, selects /Pricing and lists it. The test expects
 * Drafts hidden while there is one definition, and listed once a second definition is added.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With DaaS enabled and exclusions configured, opening a project that holds an RMA definition: the explorer leaves out
 * the paths the definition excludes; a project holding two definitions has none.
 */
public class NdRmaDefinitionExclusionTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    /**
     * The same definition text is later written a second time as Other.rmad.
     */
    static final String DEFINITION = "<RMADefinition><name>Pricing RMA</name><NavigationOptions>"
        + "<excludedPaths>/Pricing/Drafts</excludedPaths></NavigationOptions></RMADefinition>";

    @BeforeAll
    static void start() throws Exception {
        Path webapp = NdActionsTestHost.webapp(dir);
        // The paths are relative to the connections folder: repositoryFolder=repository points at
        // the repository beside the properties file, and ../WEB-INF reaches the webapp's
        // configuration folder. The configuration's own exclusion, /Pricing/Archive, names no
        // folder that exists here.
        NdActionsTestHost.write(webapp.resolve("connections").toFile(), "repository.properties", "repositoryFolder=repository\n",
            "repository/Pricing/project.properties", "displayName=Pricing\n", "repository/Pricing/Rules/Discounts", "discount rules",
            "repository/Pricing/Drafts/Surcharges", "draft rules", "repository/Pricing/Settings/Pricing.rmad", DEFINITION,
            "../WEB-INF/rma-config/ProjectConfiguration.xml", "<project-configuration type=\"RMA\"><project>"
                + "<display-name>Pricing</display-name><location>/Pricing</location></project>"
                + "<exclusions><exclusion>/Pricing/Archive</exclusion></exclusions></project-configuration>");
        host = new NdActionsTestHost(dir, "/rma", null);
        Path preferences = webapp.resolve("WEB-INF/rma-config/Preferences.xml");
        // The shipped preferences are copied with only the ENABLE_DAAS value changed. If the
        // shipped text does not contain that exact string, replace changes nothing and DaaS stays
        // off.
        Files.write(preferences, new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/rma-config/Preferences.xml")),
            StandardCharsets.UTF_8).replace("<name>ENABLE_DAAS</name><value>false</value>", "<name>ENABLE_DAAS</name><value>true</value>")
            .getBytes(StandardCharsets.UTF_8));
        // Initialization runs after the edited preferences are in place.
        host.post(NdActionsTestHost.action("rma_app_init", null, "APPLICATION_TYPE", "RMA"));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /** The explorer's entries of the project opened by connecting. */
    static String explore() throws Exception {
        // Each call connects afresh, so it sees the definitions that are on disk at that moment.
        String login = host.post(NdActionsTestHost.action("init_repository", null))[1];
        // The view id is taken from the view_id attribute of the connect reply; the test fails
        // with that reply if it is absent.
        Matcher m = Pattern.compile("view_id=\"([^\"]+)\"").matcher(login);
        assertTrue(m.find(), login);
        host.post(NdActionsTestHost.action("select_project", m.group(1), "selected_project_path", "/Pricing"));
        // Only the body of the listing of /Pricing is returned.
        return host.post(NdActionsTestHost.action("navigate_to_entry", m.group(1), "location", "/Pricing"))[1];
    }

    @Test
    public void leavesOutThePathsTheDefinitionExcludes() throws Exception {
        String listed = explore();
        assertTrue(listed.contains("<location>/Pricing/Rules</location>"), listed);
        // The Drafts folder exists on disk but is left out of the listing, as the single
        // definition asks.
        assertFalse(listed.contains("<location>/Pricing/Drafts</location>"), listed);

        // The second definition goes into the same Settings folder on disk, read by the next
        // explore.
        Files.write(NdActionsTestHost.webapp(dir).resolve("connections/repository/Pricing/Settings/Other.rmad"),
            DEFINITION.getBytes(StandardCharsets.UTF_8));
        String twoDefinitions = explore();
        // With two definitions in the project none is applied, so Drafts is listed again.
        assertTrue(twoDefinitions.contains("<location>/Pricing/Drafts</location>"), twoDefinitions);
    }
}
