/*
 * Stand-in for the platform SDK type com.quarilix.web.jsp.NdJspRequest, which is not available to this build.
 * A working replacement: wraps the Servlet API request for an HTTP component.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpRequestDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps an HttpServletRequest and passes each call through; getRequestBody reads the whole input
 * stream into memory and decodes it with the request's character encoding, or with UTF-8 when the
 * request names none.
 */
public class NdJspRequest implements NdHttpRequest {

    private final HttpServletRequest request;

    public NdJspRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getHttpServletRequest() {
        return request;
    }

    public String getParameter(String name) {
        return request.getParameter(name);
    }

    public Enumeration getParameterNames() {
        return request.getParameterNames();
    }

    public String getHeader(String name) {
        return request.getHeader(name);
    }

    public Locale getLocale() {
        return request.getLocale();
    }

    public String getRemoteAddr() {
        return request.getRemoteAddr();
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    public String getRequestBody() throws IOException {
        String encoding = request.getCharacterEncoding();
        return getRequestBody(encoding != null ? encoding : "UTF-8");
    }

    public String getRequestBody(String encoding) throws IOException {
        InputStream in = request.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), encoding);
    }

    public NdHttpRequestDispatcher getRequestDispatcher(String path) {
        return new NdHttpRequestDispatcher(request.getRequestDispatcher(path));
    }
}
