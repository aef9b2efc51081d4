/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpServerComponent, which is not available to this build.
 * A working replacement: the contract of a component that a hosting servlet passes GET and POST requests to.
 */
package com.quarilix.web;

import java.io.IOException;

public interface NdHttpServerComponent {

    void setContext(NdHttpServletContext context);

    NdHttpServletContext getContext();

    void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
        throws NdHttpServerComponentException, IOException;

    void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
        throws NdHttpServerComponentException, IOException;

    void destroy();
}
