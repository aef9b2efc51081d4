/*
 * Tests of the actions servlet that share one NdActionsTestHost, built over a temporary directory
 * for the context "/rma" before all tests and stopped after them. Each test posts an action
 * document with host.post, which returns the status at index 0 and the body at index 1, and then
 * checks both. The last test loads a second preferences file into the same servlet context through
 * NdAppInitializationHandler.loadPreferencesStore, after a post has already set up the "/rma"
 * context.
 */
package com.quarilix.rmaserver.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.handlers.NdAppInitializationHandler;
import com.quarilix.server.util.servlets.http.jsp.NdJspServletContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The actions servlet: it finds the handler of the posted action id in ActionConfiguration.xml and
 * writes the handler's XML answer; ids it cannot use get the error the controller builds.
 */
public class NdRmaActionsControllerTest {

    @TempDir
    static Path dir;

    /**
     * Shared by every test, and JUnit does not fix the test order, so no test may rely on another
     * having run first.
     */
    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new NdActionsTestHost(dir, "/rma", null);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void answersWithTheConfiguredHandler() throws Exception {
        // The action carries the id, a null, and the pair APPLICATION_TYPE=RMA; the body is passed
        // as the failure message so a failed assertion shows it.
        String[] answer = host.post(NdActionsTestHost.action("rma_app_init", null, "APPLICATION_TYPE", "RMA"));
        assertEquals("200", answer[0], answer[1]);
        assertTrue(answer[1].contains("<status>success</status>"), answer[1]);
        assertTrue(answer[1].contains("APPLICATION_TITLE"), answer[1]);
    }

    @Test
    public void answersARequestWithoutActionWithTheErrorAction() throws Exception {
        // An empty post names no action, yet the answer is still 200, holding the error_action
        // element rather than an error status.
        String[] answer = host.post("");
        assertEquals("200", answer[0], answer[1]);
        assertTrue(answer[1].contains("<rma-action id=\"error_action\">"), answer[1]);
    }

    @Test
    public void refusesAnUnknownActionId() throws Exception {
        // An id absent from the configuration gives 500, and the body must name that id.
        String[] answer = host.post(NdActionsTestHost.action("no_such_action", null));
        assertEquals("500", answer[0]);
        assertTrue(answer[1].contains("no_such_action"), answer[1]);
    }

    @Test
    public void refusesAnActionIdWithASpaceOrQuote() throws Exception {
        // The body may carry the apostrophe HTML-escaped as &#39; or unescaped, so either form
        // passes.
        String[] answer = host.post(NdActionsTestHost.action("rma app'init", null));
        assertEquals("500", answer[0]);
        assertTrue(answer[1].contains("rma app&#39;init") || answer[1].contains("rma app'init"), answer[1]);
    }

    @Test
    public void givesAStoreOfAnotherFileInTheSameContextItsOwnPreferences() throws Exception {
        // This post first makes the "/rma" context load its own store, so the load below must not
        // hand back that store.
        host.post(NdActionsTestHost.action("rma_app_init", null, "APPLICATION_TYPE", "RMA"));
        // The file holds one global preference, APPLICATION_TITLE with the value Other.
        Path other = Files.write(dir.resolve("Other.xml"), ("<rma_preferences_store><rma_preferences owner=\"_RMA_GLOBALS_\"><preference>"
            + "<name>APPLICATION_TITLE</name><value>Other</value></preference></rma_preferences></rma_preferences_store>").getBytes(StandardCharsets.UTF_8));
        Properties props = new Properties();
        props.setProperty("xmlPreferencesLocation", other.toString());
        // A context name other than "/rma", paired with the new file's location.
        props.setProperty("contextName", "/other");
        // Getting "Other" shows the store was read from Other.xml and not taken from the one the
        // "/rma" context already holds.
        assertEquals("Other", NdAppInitializationHandler.loadPreferencesStore(new NdJspServletContext(host.getServletContext()), props)
            .getGlobalPreference("APPLICATION_TITLE").getPreferenceValue());
    }
}
