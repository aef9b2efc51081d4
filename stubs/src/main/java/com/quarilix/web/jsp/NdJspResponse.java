/*
 * Stand-in for the platform SDK type com.quarilix.web.jsp.NdJspResponse, which is not available to this build.
 * A working replacement: wraps the Servlet API response for an HTTP component.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseOutputStream;
import com.quarilix.web.NdHttpResponseWriter;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class NdJspResponse implements NdHttpResponse {

    private final HttpServletResponse response;

    public NdJspResponse(HttpServletResponse response) {
        this.response = response;
    }

    public HttpServletResponse getHttpServletResponse() {
        return response;
    }

    public void setContentType(String type) {
        response.setContentType(type);
    }

    public void setHeader(String name, String value) {
        response.setHeader(name, value);
    }

    public void setStatus(int status) {
        response.setStatus(status);
    }

    public NdHttpResponseWriter getWriter() throws IOException {
        return new NdHttpResponseWriter(response.getWriter());
    }

    public NdHttpResponseOutputStream getOutputStream() throws IOException {
        return new NdHttpResponseOutputStream(response.getOutputStream());
    }

    public void clientRedirect(String location) throws IOException {
        response.sendRedirect(location);
    }
}
