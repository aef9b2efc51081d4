/*
 * Abstracts one incoming action request for handlers. It gives access to the parsed action and its
 * id, request-scoped and context-scoped attributes, parameters, headers, resources, locale, client
 * address, session timeout, rmax session data, a per-request override configuration and the
 * servlet context.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.rmax.NdRmaxRmaSessionLink;
import com.quarilix.web.NdHttpServletContext;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public interface NdActionRequest {
    public NdAction getAction() throws NdRmaServerException;
    public Object getAttribute(String name);
    public void setAttribute(String name, Object value);
    public Object getContextAttribute(String name);
    public void setContextAttribute(String name, Object value);
    public Object getParameter(String name);
    /**
     * These are three views of the same parameters. getParameterMap returns a Hashtable, which
     * rejects null keys and null values.
     */
    public Enumeration getParameters();
    public Hashtable getParameterMap();
    public String getHeader(String name);
    public String getActionId() throws NdRmaServerException;
    public InputStream getResourceAsStream(String location);
    public Locale getLocale();
    public String getRemoteAddr();
    public int getMaxInactiveInterval ();
    public boolean isRmaxSession();
    public NdRmaxRmaSessionLink getRmaxSessionLink();
    public NdRmaHttpConfiguration getOverrideConfiguration();
    /**
     * This pairs with getOverrideConfiguration, clearing the override that the getter would
     * otherwise return.
     */
    public void purgeOverrideConfiguration();
    public NdHttpServletContext getServletContext();
}
