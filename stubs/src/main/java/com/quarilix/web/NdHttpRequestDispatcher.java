/*
 * Stand-in for the platform SDK's request dispatcher of com.quarilix.web.NdHttpRequest, which is not available to
 * this build. A working replacement handing on to the Servlet API's RequestDispatcher.
 */
package com.quarilix.web;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NdHttpRequestDispatcher {

    private final RequestDispatcher dispatcher;

    public NdHttpRequestDispatcher(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void forward(NdHttpRequest request, NdHttpResponse response) throws NdHttpServletException, IOException {
        try {
            dispatcher.forward(((com.quarilix.web.jsp.NdJspRequest) request).getHttpServletRequest(),
                ((com.quarilix.web.jsp.NdJspResponse) response).getHttpServletResponse());
        } catch (ServletException e) {
            throw new NdHttpServletException(e);
        }
    }
}
