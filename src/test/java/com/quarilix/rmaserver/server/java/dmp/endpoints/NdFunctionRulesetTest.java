/*
 * Drives a function's ruleset through the REST host, over a file repository laid out in a
 * temporary folder. start writes the project properties, the ruleset file and the project
 * configuration, then builds the host on a shared session whose connection is marked versioned.
 * The single test reads the model and saves a new description and rule name. It then walks a
 * checkout, refusal, edit and checkin cycle by switching the connection's user between calls.
 * Finally it reads the ruleset file from disk to confirm the edits were written there. The steps
 * must keep their order, since each relies on the lock state the previous one left.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ruleset of a function (an instance beside its project under Business User Projects), read, renamed and edited over REST. */
class NdFunctionRulesetTest {

    /** Pricing Folder|Pricing:Discounts Template:Discounts */
    private static final String FUNCTION = "Pricing%20Folder%7CPricing:Discounts%20Template:Discounts";

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    /**
     * The ruleset file on disk, kept so the test can read back what the REST calls wrote.
     */
    static Path ruleset;

    /**
     * Shared with the host, so setting a user on its connection changes who the following requests
     * act as.
     */
    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        // a versioned repository, its user alice
        session = NdActionsTestHost.session(dir, true);
        // Marks the repository as versioned before the host is built, so the checkout steps below
        // have a lock to take.
        session.getRepository().getRepositoryConnection().getConnectionArgs().put("versioned", "true");
        session.getRepository().getRepositoryConnection().setUser("alice");
        Path folder = Files.createDirectories(dir.resolve("repository/Business User Projects/Pricing Folder"));
        // The Pricing project folder and the Discounts ruleset file sit side by side in the same
        // folder, the layout the function path names.
        Files.write(Files.createDirectories(folder.resolve("Pricing")).resolve("project.properties"), "displayName=Pricing\n".getBytes(StandardCharsets.UTF_8));
        // The ruleset starts with one rule, rule1, and one variable, variable1, which is why the
        // add calls later are expected to hand out rule2 and variable2.
        ruleset = Files.write(folder.resolve("Discounts"), ("<ruleset><description>Discounts</description><rules><rule id=\"rule1\"><name>Gold</name>"
            + "</rule></rules><variables><variable id=\"variable1\"><name>rate</name><type>real</type></variable></variables></ruleset>")
            .getBytes(StandardCharsets.UTF_8));
        // The configured location points at the project folder created above, tying the display
        // name Pricing to it.
        Files.write(Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config")).resolve("ProjectConfiguration.xml"),
            ("<project-configuration type=\"RMA\"><project><display-name>Pricing</display-name>"
                + "<location>/Business User Projects/Pricing Folder/Pricing</location></project></project-configuration>").getBytes(StandardCharsets.UTF_8));
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void theRulesetIsReadAndRenamed() throws Exception {
        String model = host.send("GET", "/rest/blazeAdvisor/rulesets/" + FUNCTION + "/model", null, null, "application/json");
        assertTrue(model.startsWith("200") && model.contains("\"name\":\"Gold\"") && model.contains("\"name\":\"rate\""), model);
        // The save changes the description and renames only rule1; 204 means no body comes back.
        String saved = host.send("POST", "/rest/blazeAdvisor/rulesets/" + FUNCTION + "/model", "application/json",
            "{\"description\":\"Discounts of members\",\"rules\":[{\"id\":\"rule1\",\"name\":\"Platinum\"}]}", "application/json");
        assertTrue(saved.startsWith("204"), saved);
        // in the versioned repository the ruleset is checked out, given a rule and a variable, and checked in
        String checkout = host.send("POST", "/rest/blazeAdvisor/assets/" + FUNCTION + "/checkout", "application/json", "{}", "application/json");
        assertTrue(checkout.startsWith("200"), checkout);
        // another user, bob, is refused while alice holds it
        session.getRepository().getRepositoryConnection().setUser("bob");
        // The same request as the successful checkout, now made as a second user; the 403 body
        // names the user who holds the lock.
        String held = host.send("POST", "/rest/blazeAdvisor/assets/" + FUNCTION + "/checkout", "application/json", "{}", "application/json");
        assertTrue(held.startsWith("403") && held.contains("\"userName\":\"alice\""), held);
        session.getRepository().getRepositoryConnection().setUser("alice");
        // The holding user is set back before editing, since the rule and variable are added while
        // the ruleset is checked out.
        String rule = host.send("POST", "/rest/blazeAdvisor/rulesets/" + FUNCTION + "/model/rules", "application/json", "{}", "application/json");
        assertTrue(rule.startsWith("201") && rule.contains("\"id\":\"rule2\""), rule);
        String variable = host.send("POST", "/rest/blazeAdvisor/rulesets/" + FUNCTION + "/model/vars", "application/json", "{}", "application/json");
        assertTrue(variable.startsWith("201") && variable.contains("\"id\":\"variable2\""), variable);
        String checkin = host.send("POST", "/rest/blazeAdvisor/assets/" + FUNCTION + "/checkin", "application/json", "{}", "application/json");
        assertTrue(checkin.startsWith("200") && checkin.contains("\"versionId\""), checkin);
        // checked in, it is no longer this user's to check in or cancel
        String again = host.send("POST", "/rest/blazeAdvisor/assets/" + FUNCTION + "/cancel-checkout", "application/json", "{}", "application/json");
        assertTrue(again.startsWith("403"), again);
        session.getRepository().getRepositoryConnection().setUser("bob");
        String bobs = host.send("POST", "/rest/blazeAdvisor/assets/" + FUNCTION + "/checkout", "application/json", "{}", "application/json");
        assertTrue(bobs.startsWith("200"), bobs);
        // Read only after checkin. The file must hold both the saved rename and description and
        // the rule added while checked out.
        String file = new String(Files.readAllBytes(ruleset), StandardCharsets.UTF_8);
        assertTrue(file.contains("<name>Platinum</name>") && file.contains("Discounts of members") && file.contains("<rule id=\"rule2\""), file);
    }
}
