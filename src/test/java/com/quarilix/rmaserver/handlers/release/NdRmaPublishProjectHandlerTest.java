/*
 * Publishes the Pricing project through the actions servlet host into a folder repository named by
 * a connection file that start() writes into the host's webapp. The session sets the target folder
 * /released and the project name Prod, and the published copy is expected at
 * published/released/Pricing-Prod. A second publish after changing the rule must replace the
 * published content. A repository type without a connection must fail.
 */
package com.quarilix.rmaserver.handlers.release;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/**
 * Publishing a project through the actions servlet into the target repository that the application's
 * connections/prod_publish.connection names: a folder repository of this machine.
 */
class NdRmaPublishProjectHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // The project holds one rule, stored at rules/discount.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/rules/discount", "rule discount : if true then x = 1.");
        session.getSessionProperties().setProductionPublishActiveConfigEnabled(true);
        session.getSessionProperties().setProductionPublishTargetFolder("/released");
        session.getSessionProperties().setProductionPublishProjectName("Prod");
        viewId = NdActionsTestHost.view(session, "explorer", null).getViewId();
        Files.createDirectories(dir.resolve("published"));
        // The connection file is written before the host starts, and its folder path uses forward
        // slashes so the key=value text carries no backslashes on any platform.
        NdActionsTestHost.write(NdActionsTestHost.webapp(dir).toFile(), "connections/prod_publish.connection",
            "repositoryFolder=" + dir.resolve("published").toString().replace('\\', '/') + "\nrepositoryName=Production\n");
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void publishesTheProjectIntoTheTargetRepository() throws Exception {
        String answer = host.act("publish_project", viewId, "repositoryType", "Production", "publishComments", "first",
            "release_label", "r1");
        assertTrue(answer.contains("<status>success</status>"), answer);
        assertTrue(answer.contains("\"repositoryName\":\"Production\""), answer);
        // The folder name joins the project name Pricing with the configured name Prod, under the
        // /released target folder.
        Path published = dir.resolve("published/released/Pricing-Prod");
        assertEquals("rule discount : if true then x = 1.",
            new String(Files.readAllBytes(published.resolve("rules/discount")), StandardCharsets.UTF_8));

        // publishing again replaces the published project's content with the project's
        Files.write(dir.resolve("repository/Pricing/rules/discount"), "rule discount : if true then x = 2.".getBytes(StandardCharsets.UTF_8));
        // This publish has no release_label, and it still succeeds.
        answer = host.act("publish_project", viewId, "repositoryType", "Production", "publishComments", "second");
        assertTrue(answer.contains("<status>success</status>"), answer);
        assertEquals("rule discount : if true then x = 2.",
            new String(Files.readAllBytes(published.resolve("rules/discount")), StandardCharsets.UTF_8));
    }

    @Test
    void anUnknownTargetTypeHasNoConnection() throws Exception {
        String answer = host.act("publish_project", viewId, "repositoryType", "Staging", "publishComments", "x");
        // No connection exists for Staging, so the answer carries the connection failure code
        // instead of a success status.
        assertTrue(answer.contains("FAILED_CONNECTING_TO_TARGET_REPOSITORY"), answer);
    }
}
