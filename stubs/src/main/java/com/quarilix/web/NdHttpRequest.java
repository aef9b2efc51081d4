/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpRequest, which is not available to this build.
 * A working replacement: the request seen by an HTTP component (see com.quarilix.web.jsp.NdJspRequest).
 */
package com.quarilix.web;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

public interface NdHttpRequest {

    String getParameter(String name);

    Enumeration getParameterNames();

    String getHeader(String name);

    Locale getLocale();

    String getRemoteAddr();

    String getContextPath();

    String getRequestBody() throws IOException;

    String getRequestBody(String encoding) throws IOException;

    NdHttpRequestDispatcher getRequestDispatcher(String path);
}
