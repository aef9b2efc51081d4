/*
 * Stand-in for the platform SDK type com.quarilix.web.jsp.NdJspSession, which is not available to this build.
 * A working replacement: wraps the Servlet API session for an HTTP component.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpSession;

import javax.servlet.http.HttpSession;

public class NdJspSession implements NdHttpSession {

    private final HttpSession session;

    public NdJspSession(HttpSession session) {
        this.session = session;
    }

    public HttpSession getHttpSession() {
        return session;
    }

    public Object getAttribute(String name) {
        return session.getAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        session.removeAttribute(name);
    }

    public String getId() {
        return session.getId();
    }

    public int getMaxInactiveInterval() {
        return session.getMaxInactiveInterval();
    }

    /** The container's session is tracked by cookie. */
    public boolean isCookieless() {
        return false;
    }
}
