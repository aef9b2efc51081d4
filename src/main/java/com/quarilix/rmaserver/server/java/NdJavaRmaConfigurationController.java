package com.quarilix.rmaserver.server.java;

import com.quarilix.rmaserver.server.NdRmaConfigurationController;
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
 * This is the servlet that passes requests on to the RMA configuration controller.
 * @access private
 */
public class NdJavaRmaConfigurationController extends HttpServlet implements NdHttpServlet {
    private static final long serialVersionUID = 1L;
    private NdDefaultHttpServerComponent configurationController;

    /**
     * Creates the RMA configuration controller and gives it the wrapped servlet context.
     */
    @Override
    public void init() throws ServletException {
        // wrap the servlet context for the RMA component
        NdJspServletContext rmaServerContext = new NdJspServletContext(getServletContext());

        // configure the RMA configuration controller
        configurationController = new NdRmaConfigurationController();
        // Both doGet and doPost go through this controller, so the context has to be attached
        // before init returns.
        configurationController.setContext(rmaServerContext);
    }

    /**
     * Destroys the controller and clears the field. A request that arrives after destroy then
     * throws rather than reaching a shut-down component.
     */
    @Override
    public void destroy() {
        configurationController.destroy();
        configurationController = null;
    }

    /**
     * This method is called to process an HTTP GET request.
     *
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Exceptions of any kind are wrapped in a ServletException so the container handles every
        // failure the same way.
        try {
            NdJspRequest jspRequest = new NdJspRequest(request);
            NdJspResponse jspResponse = new NdJspResponse(response);
            NdJspSession jspSession = new NdJspSession(request.getSession(true));

            configurationController.processHttpGet(jspRequest, jspResponse, jspSession);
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
            // getSession(true) means a POST always carries a session to the controller, creating
            // one if the client had none.
            NdJspSession jspSession = new NdJspSession(request.getSession(true));

            configurationController.processHttpPost(jspRequest, jspResponse, jspSession);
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
        return "RMA Configuration Controller servlet.";
    }

	/**
	 * Logs the specified message.
	 * 
	 * @param message The message to log.
	 */
	@Override
	public void log(String message) {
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
		// Delegates to HttpServlet. The override exists so the NdHttpServlet contract is met with
		// the container's log.
		super.log(message, throwable);
	}
}
