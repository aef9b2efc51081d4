/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpServletContext, which is not available to this build.
 * A working replacement: the servlet context seen by an HTTP component (see
 * com.quarilix.server.util.servlets.http.jsp.NdJspServletContext).
 */
package com.quarilix.web;

import java.io.InputStream;

public interface NdHttpServletContext {

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void removeAttribute(String name);

    String getContextParameter(String name);

    String getContextRealPath(String path);

    InputStream getResourceAsStream(String path);

    void log(String message);

    void log(String message, Throwable t);
}
