/*
 * Adds security headers to each response and then passes the request on. It sets
 * Strict-Transport-Security on secure requests when HSTS is enabled, X-Content-Type-Options
 * nosniff when sniffing is blocked, and a Date header. init reads the switches and the max-age
 * from init parameters and builds the HSTS value once, so doFilter only copies it. Because
 * setHeader is used, these values replace any earlier header of the same name.
 */
package com.quarilix.rmaserver.security;

import com.quarilix.util.NdRestUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class NdHTTPHeaderSecurityFilter implements Filter
{
    /**
     * HSTS header and settings. The max-age is the length of time the user agent should remember
     * HSTS to be enabled for the secure host
     */
    private static final String HEADER_STRICT_TRANSPORT_SECURITY = "Strict-Transport-Security";
    private boolean hstsEnabled = true;
    /**
     * Seconds placed in the HSTS max-age directive.
     */
    private int hstsMaxAge = 0;

    private boolean hstsIncludeSubDomains = false;
    private String hstsHeaderValue;

    private static final String PARAM_HSTS_ENABLED = "HSTS_ENABLED";
    private static final String PARAM_HSTS_MAX_AGE = "HSTS_MAX_AGE";
    private static final String PARAM_HSTS_INCLUDE_SUBDOMAIN = "HSTS_INCLUDE_SUBDOMAIN";

    /*
     * Holds the value of the option to block content type, this help to prevent user's agent from doing content
     * sniffing
     */
    private static final String HEADER_X_CONTENT_TYPE_OPTIONS = "X-Content-Type-Options";
    private static final String VALUE_NOSNIFF = "nosniff";
    private boolean blockContentTypeSniffing = true;
    private static final String PARAM_BLOCK_CONTENT_TYPE_SNIFFING = "BLOCK_CONTENT_TYPE_SNIFFING";
    private final String HEADER_DATE = "Date";

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
    {
        if (hstsEnabled)
        {
            // HSTS is sent only on requests the container reports as secure, such as HTTPS.
            if ((req.isSecure()) && (resp instanceof HttpServletResponse))
            {
                HttpServletResponse httpResp = (HttpServletResponse)resp;
                httpResp.setHeader(HEADER_STRICT_TRANSPORT_SECURITY, hstsHeaderValue);
            }
        }

        if (blockContentTypeSniffing)
        {
            if (resp instanceof HttpServletResponse)
            {
                HttpServletResponse httpResp = (HttpServletResponse)resp;
                httpResp.setHeader(HEADER_X_CONTENT_TYPE_OPTIONS, VALUE_NOSNIFF);
            }
        }

        // Always set the Date header on the response.
        if (resp instanceof HttpServletResponse)
        {
            HttpServletResponse httpResp = (HttpServletResponse) resp;
            // The value comes from NdRestUtil.getCurrentGMT at the time of each request.
            httpResp.setHeader(HEADER_DATE,NdRestUtil.getCurrentGMT());
        }
        chain.doFilter(req,resp);
    }


    public void init(FilterConfig filterConfig) throws ServletException
    {

        String hstsStrictHeader = filterConfig.getInitParameter(PARAM_HSTS_ENABLED);
        String hstsmaxAGE = filterConfig.getInitParameter(PARAM_HSTS_MAX_AGE);
        String hstsSubDomain = filterConfig.getInitParameter(PARAM_HSTS_INCLUDE_SUBDOMAIN);

        String blockContentSniffing = filterConfig.getInitParameter(PARAM_BLOCK_CONTENT_TYPE_SNIFFING);

        // These calls overwrite the field defaults. Boolean.parseBoolean returns false for a
        // missing parameter, so HSTS and nosniff are off unless their parameters say true.
        hstsEnabled = Boolean.parseBoolean(hstsStrictHeader);
        // Without HSTS_MAX_AGE the age stays 0. A non-numeric value throws NumberFormatException
        // out of init.
        if (hstsmaxAGE != null) hstsMaxAge = Integer.parseInt(hstsmaxAGE);
        hstsIncludeSubDomains = Boolean.parseBoolean(hstsSubDomain);
        blockContentTypeSniffing = Boolean.parseBoolean(blockContentSniffing);

        // construct the hsts header value here
        StringBuilder hstsHeader = new StringBuilder();
        // For example, HSTS_MAX_AGE 31536000 with HSTS_INCLUDE_SUBDOMAIN true gives
        // max-age=31536000;includeSubDomains, and no parameters give max-age=0.
        hstsHeader.append("max-age=");
        hstsHeader.append(hstsMaxAge);
        if (hstsIncludeSubDomains)
        {
            hstsHeader.append(";");
            hstsHeader.append("includeSubDomains");
        }
        hstsHeaderValue = hstsHeader.toString();
    }
    public void destroy()
    {
    }

}
