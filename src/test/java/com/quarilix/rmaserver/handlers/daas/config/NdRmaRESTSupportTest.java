/*
 * Checks that NdRmaRESTSupport.getRmaSessionWithProject switches the host's session to the project
 * a request names. An anonymous servlet at /restEndpoint passes the project and refresh parameters
 * through and prints the location of the resulting session's project, or "none" when it has none.
 * get returns the status and the body joined by one space.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.IOException;
import java.nio.file.Path;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The REST support as the REST endpoints call it: the signed-in user's RMA session, switched to
 * the project the endpoint names.
 */
public class NdRmaRESTSupportTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * Kept so that a test can check the switch on the session object itself, not only in the
     * response.
     */
    static NdRmaSession session;

    @BeforeAll
    static void start() throws Exception {
        session = NdActionsTestHost.session(dir, true, "Pricing", "Claims");
        // An endpoint as the REST endpoints call the REST support: the RMA session with the asked-for project.
        host = new NdActionsTestHost(dir, session, new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                // Boolean.parseBoolean gives false when refresh is absent, so project=/Pricing
                // runs without refresh and only the /Claims request passes true.
                NdRmaSession session = new NdRmaRESTSupport().getRmaSessionWithProject(getServletContext(), request, response,
                    Boolean.parseBoolean(request.getParameter("refresh")), null, null, request.getParameter("project"), false);
                response.getWriter().print(session.getProject() == null ? "none" : session.getProject().getLocation().toString());
            }
        }, "/restEndpoint");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String get(String query) throws Exception {
        return host.send("GET", "/restEndpoint?" + query, null, null, null);
    }

    @Test
    public void switchesTheSessionToTheProjectAnEndpointNames() throws Exception {
        // a project's location is its file in its folder
        assertEquals("200 /Pricing/project.properties", get("project=/Pricing"));
        assertEquals("200 /Claims/project.properties", get("project=/Claims&refresh=true"));
        // The host's own session now holds Claims, so the endpoint changed the session the host
        // was given.
        assertEquals("/Claims/project.properties", session.getProject().getLocation().toString());
    }

    @Test
    public void refusesAProjectThatIsNotInTheRepository() throws Exception {
        String answer = get("project=/Missing");
        // Only the 500 status is checked; the body is not.
        assertTrue(answer.startsWith("500"), answer);
    }
}
