/*
 * Stand-in for the platform SDK servlet that hosts an HTTP component, which is not available to this build.
 * A working replacement: it builds the component named by the init parameter "component" (a class extending
 * com.quarilix.web.NdDefaultHttpServerComponent), gives it the wrapped servlet context, and passes each GET and
 * POST to it, as the project's own component servlets do.
 */
package com.quarilix.server.util.servlets.http;

import com.quarilix.server.util.servlets.http.jsp.NdJspServletContext;
import com.quarilix.web.NdHttpServerComponent;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NdHttpComponentHostServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private NdHttpServerComponent component;

    @Override
    public void init() throws ServletException {
        String className = getInitParameter("component");
        try {
            component = (NdHttpServerComponent) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ServletException("Cannot create the HTTP component " + className, e);
        }
        component.setContext(new NdJspServletContext(getServletContext()));
    }

    @Override
    public void destroy() {
        if (component != null) {
            component.destroy();
            component = null;
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            component.processHttpGet(new NdJspRequest(request), new NdJspResponse(response),
                new NdJspSession(request.getSession(true)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            component.processHttpPost(new NdJspRequest(request), new NdJspResponse(response),
                new NdJspSession(request.getSession(true)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
