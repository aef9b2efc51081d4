/*
 * Stand-in for the platform SDK type com.quarilix.web.NdDefaultHttpServerComponent, which is not available to this build.
 * A working replacement: keeps the servlet context its host gives it; a method the component does not
 * override answers 405 (method not allowed).
 */
package com.quarilix.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public abstract class NdDefaultHttpServerComponent implements NdHttpServerComponent {

    private NdHttpServletContext context;

    public void setContext(NdHttpServletContext context) {
        this.context = context;
    }

    public NdHttpServletContext getContext() {
        return context;
    }

    public void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
        throws NdHttpServerComponentException, IOException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
        throws NdHttpServerComponentException, IOException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    public void destroy() {
    }

    protected void throwHttpServerException(Exception e) throws NdHttpServerComponentException {
        if (e instanceof NdHttpServerComponentException) {
            throw (NdHttpServerComponentException) e;
        }
        throw new NdHttpServerComponentException(e);
    }

    /** Drops carriage returns and line feeds, so a value cannot split an HTTP header. */
    protected String removeHTTPHeaderSplittingCharacters(String value) {
        return value == null ? null : value.replace("\r", "").replace("\n", "");
    }
}
