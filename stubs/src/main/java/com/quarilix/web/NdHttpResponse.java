/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpResponse, which is not available to this build.
 * A working replacement: the response written by an HTTP component (see com.quarilix.web.jsp.NdJspResponse).
 */
package com.quarilix.web;

import java.io.IOException;

public interface NdHttpResponse {

    void setContentType(String type);

    void setHeader(String name, String value);

    void setStatus(int status);

    NdHttpResponseWriter getWriter() throws IOException;

    NdHttpResponseOutputStream getOutputStream() throws IOException;

    void clientRedirect(String location) throws IOException;
}
