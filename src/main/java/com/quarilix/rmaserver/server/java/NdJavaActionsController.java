package com.quarilix.rmaserver.server.java;

import com.quarilix.rmaserver.server.NdRmaActionsController;
import com.quarilix.server.util.servlets.http.jsp.NdJspServletContext;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpServlet;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the controller servlet that passes requests on to the RMA actions controller.
 * @access private
 */
public class NdJavaActionsController extends HttpServlet implements NdHttpServlet {
    private static final long serialVersionUID = 1L;
    private NdDefaultHttpServerComponent actionsController;

    /**
     * Creates the RMA actions controller and gives it the wrapped servlet context.
     */
    @Override
    public void init() throws ServletException {
        // wrap the servlet context for the RMA component
        NdJspServletContext rmaServerContext = new NdJspServletContext(getServletContext());

        // configure the RMA controller
        actionsController = new NdRmaActionsController();
        // The context must be set before the container sends any request, because every doGet and
        // doPost call forwards to this component.
        actionsController.setContext(rmaServerContext);
    }
    
    /**
     * Releases the controller when the container takes the servlet out of service. The field is
     * cleared, so a request that arrives after this point fails with a NullPointerException
     * instead of reaching a destroyed component.
     */
    @Override
    public void destroy() {
        actionsController.destroy();
        actionsController = null;
    }

    /**
     * This method is called to process an HTTP GET request.
     *
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Any failure in the controller, checked or unchecked, is wrapped in a ServletException.
        // The container then reports it as a servlet error rather than letting it escape raw.
        try {
            NdJspRequest jspRequest = new NdJspRequest(request);
            NdJspResponse jspResponse = new NdJspResponse(response);
            // getSession(true) creates a session if none exists, so every GET gives the controller
            // a non-null session.
            NdJspSession jspSession = new NdJspSession(request.getSession(true));

            actionsController.processHttpGet(jspRequest, jspResponse, jspSession);
        } catch(Exception ex) {
            // wrap the exception into a servlet exception
            throw new ServletException(ex);
        }
    }

    /**
     * This method is called to process an HTTP POST request.
     *
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            NdJspRequest jspRequest = new NdJspRequest(request);
            NdJspResponse jspResponse = new NdJspResponse(response);
            // As with GET, a session is created on demand, so every POST reaches the controller
            // with a session.
            NdJspSession jspSession = new NdJspSession(request.getSession(true));

            actionsController.processHttpPost(jspRequest, jspResponse, jspSession);
        } catch(Exception ex) {
            // wrap the exception into a servlet exception
            throw new ServletException(ex);
        }
    }

    /**
     * This method is called to get the servlet info.
     *
     * @return A string describing the servlet.
     */
    @Override
    public String getServletInfo() {
        return "RMA actions controller servlet.";
    }
	
	/**
	 * Logs the specified message.
	 * 
	 * @param message The message to log.
	 */
	@Override
	public void log(String message) {
		// Delegates to the servlet's own logging. The override exists only so this class satisfies
		// NdHttpServlet with the container's logger.
		super.log(message);
	}
	
	/**
	 * Logs the specified message.
	 * 
	 * @param message The message to log.
	 * @param throwable The cause of the message.
	 */
	@Override
	public void log(String message, Throwable throwable) {
		super.log(message, throwable);
	}
}
