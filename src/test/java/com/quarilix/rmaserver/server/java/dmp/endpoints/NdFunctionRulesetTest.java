package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ruleset of a function (an instance beside its project under Business User Projects), read and renamed over REST. */
class NdFunctionRulesetTest {

    /** Pricing Folder|Pricing:Discounts Template:Discounts */
    private static final String FUNCTION = "Pricing%20Folder%7CPricing:Discounts%20Template:Discounts";

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    static Path ruleset;

    @BeforeAll
    static void start() throws Exception {
        Path folder = Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("connections/repository/Business User Projects/Pricing Folder"));
        Files.write(Files.createDirectories(folder.resolve("Pricing")).resolve("project.properties"), "displayName=Pricing\n".getBytes(StandardCharsets.UTF_8));
        ruleset = Files.write(folder.resolve("Discounts"), ("<ruleset><description>Discounts</description><rules><rule id=\"rule1\"><name>Gold</name>"
            + "</rule></rules><variables><variable id=\"variable1\"><name>rate</name><type>real</type></variable></variables></ruleset>")
            .getBytes(StandardCharsets.UTF_8));
        Files.write(NdActionsTestHost.webapp(dir).resolve("connections/repository.properties"), "repositoryFolder=repository\n".getBytes(StandardCharsets.UTF_8));
        Files.write(Files.createDirectories(NdActionsTestHost.webapp(dir).resolve("WEB-INF/rma-config")).resolve("ProjectConfiguration.xml"),
            ("<project-configuration type=\"RMA\"><project><display-name>Pricing</display-name>"
                + "<location>/Business User Projects/Pricing Folder/Pricing</location></project></project-configuration>").getBytes(StandardCharsets.UTF_8));
        host = NdActionsTestHost.rest(dir, null);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void theRulesetIsReadAndRenamed() throws Exception {
        String model = host.send("GET", "/rest/blazeAdvisor/rulesets/" + FUNCTION + "/model", null, null, "application/json");
        assertTrue(model.startsWith("200") && model.contains("\"name\":\"Gold\"") && model.contains("\"name\":\"rate\""), model);
        String saved = host.send("POST", "/rest/blazeAdvisor/rulesets/" + FUNCTION + "/model", "application/json",
            "{\"description\":\"Discounts of members\",\"rules\":[{\"id\":\"rule1\",\"name\":\"Platinum\"}]}", "application/json");
        assertTrue(saved.startsWith("204"), saved);
        // without version control the ruleset cannot be checked out, so rules and variables are not added
        String checkout = host.send("POST", "/rest/blazeAdvisor/assets/" + FUNCTION + "/checkout", "application/json", "{}", "application/json");
        assertTrue(checkout.startsWith("403") && checkout.contains("The ruleset cannot be edited."), checkout);
        String file = new String(Files.readAllBytes(ruleset), StandardCharsets.UTF_8);
        assertTrue(file.contains("<name>Platinum</name>") && file.contains("Discounts of members"), file);
    }
}
