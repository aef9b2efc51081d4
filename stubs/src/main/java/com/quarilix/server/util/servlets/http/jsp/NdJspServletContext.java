/*
 * Stand-in for the platform SDK type com.quarilix.server.util.servlets.http.jsp.NdJspServletContext, which is not
 * available to this build. A working replacement: wraps the Servlet API context for an HTTP component.
 */
package com.quarilix.server.util.servlets.http.jsp;

import com.quarilix.web.NdHttpServletContext;

import java.io.InputStream;

import javax.servlet.ServletContext;

public class NdJspServletContext implements NdHttpServletContext {

    private final ServletContext context;

    public NdJspServletContext(ServletContext context) {
        this.context = context;
    }

    public ServletContext getServletContext() {
        return context;
    }

    public Object getAttribute(String name) {
        return context.getAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        context.setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        context.removeAttribute(name);
    }

    public String getContextParameter(String name) {
        return context.getInitParameter(name);
    }

    public String getContextRealPath(String path) {
        return context.getRealPath(path);
    }

    public InputStream getResourceAsStream(String path) {
        return context.getResourceAsStream(path);
    }

    public void log(String message) {
        context.log(message);
    }

    public void log(String message, Throwable t) {
        context.log(message, t);
    }
}
