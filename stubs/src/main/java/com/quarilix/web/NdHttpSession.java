/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpSession, which is not available to this build.
 * A working replacement: the session seen by an HTTP component (see com.quarilix.web.jsp.NdJspSession).
 */
package com.quarilix.web;

public interface NdHttpSession {

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void removeAttribute(String name);

    String getId();

    int getMaxInactiveInterval();

    boolean isCookieless();
}
