package com.quarilix.rmaserver.server.java;

import com.quarilix.rmaserver.server.NdRmaResourceProvider;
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
 * This is the servlet that will call the resource provider directly.
 * @access private
 */
public class NdJavaResourceProvider extends HttpServlet implements NdHttpServlet {
    private static final long serialVersionUID = 1L;
    private NdDefaultHttpServerComponent resourceProvider;

    /**
     * Creates the RMA resource provider and gives it the wrapped servlet context.
     */
    @Override
    public void init() throws ServletException {
        // wrap the servlet context for the RMA component
        NdJspServletContext rmaServerContext = new NdJspServletContext(getServletContext());

        // configure the RMA resource provider
        resourceProvider = new NdRmaResourceProvider();
        // Every GET is forwarded to this component, so the context has to be set during init,
        // before any request is served.
        resourceProvider.setContext(rmaServerContext);
    }
    
    /**
     * Destroys the provider and drops the reference. A GET that arrives after shutdown then fails
     * fast instead of using a released component.
     */
    @Override
    public void destroy() {
        resourceProvider.destroy();
        resourceProvider = null;
    }

    /**
     * This method is called to process an HTTP GET request.
     *
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            NdJspRequest jspRequest = new NdJspRequest(request);
            NdJspResponse jspResponse = new NdJspResponse(response);
            // A session is always created if missing, even though this servlet only serves GET
            // requests.
            NdJspSession jspSession = new NdJspSession(request.getSession(true));
            
            resourceProvider.processHttpGet(jspRequest, jspResponse, jspSession);
        } catch(Exception ex) {
            // wrap the exception into a servlet exception
            throw new ServletException(ex);
        }
    }

    /**
     * Rejects HTTP POST requests.
     *
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST is never forwarded here. It is answered with 400 rather than the 405 a client might
        // expect for a disallowed method.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "POST NOT ALLOWED");
    }

    /**
     * This method is called to get the servlet info.
     *
     * @return A string describing the servlet.
     */
    @Override
    public String getServletInfo() {
        return "RMA resource provider servlet.";
    }
	
	/**
	 * Logs the specified message.
	 * 
	 * @param message The message to log.
	 */
	@Override
	public void log(String message) {
		// This override only forwards to HttpServlet, so the class can satisfy NdHttpServlet.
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
