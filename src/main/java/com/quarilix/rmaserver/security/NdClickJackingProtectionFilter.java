/*
 * Adds anti-framing headers, X-Frame-Options and a Content-Security-Policy frame-ancestors
 * directive, to responses whose request has no bkmType parameter, then passes the request down the
 * chain. init reads one level string through getLevel, which a subclass can override, and sets
 * currentLevel and cspPolicy. For allow-from, init also parses the listed URIs into
 * domainAllowList, keyed by base domain. On each allow-from request, the referrer from
 * getReferrerURL is matched against that list, and matched hosts are cached in allowedHostNames,
 * which all requests share after init. Other levels send fixed headers, and allowall sends none.
 */
package com.quarilix.rmaserver.security;

import com.quarilix.rmaserver.handlers.NdRmaHttpConfiguration;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**<pre>
 * Sets up ClickJacking protection for RMA Server using the XFO_Level init parameter.
 * The setting has to be DENY, SAMEORIGIN, ALLOW-FROM uris or ALLOWALL.
 * Sends both X-Frame-Options and Content-Security-Policy frame-ancestors headers.
 * </pre>
 */
public class NdClickJackingProtectionFilter implements Filter
{

    // Only one level can be applied for the RMA Server.
    public static final String LEVEL_DENY       = "deny";
    public static final String LEVEL_SAMEORIGIN = "sameorigin";
    public static final String LEVEL_ALLOW_FROM = "allow-from";
    public static final String LEVEL_ALLOWALL   = "allowall";
    /**
     * Lowercase level in force after init, also sent as the X-Frame-Options value for deny and
     * sameorigin. It starts at sameorigin, which init keeps for blank, sameorigin or unrecognised
     * settings.
     */
    private String currentLevel = LEVEL_SAMEORIGIN;

    public static final String CSP_FA_LEVEL_SELF = "'self'";
    public static final String CSP_FA_LEVEL_NONE = "'none'";
    /**
     * Fixed frame-ancestors value for deny and sameorigin; allow-from builds its value per request
     * instead.
     */
    private  String cspPolicy = CSP_FRAME_ANCESTORS + " " + CSP_FA_LEVEL_SELF;
    /**
     * Maps a base domain from getBaseDomain, such as example.com, to a Vector of the lowercase
     * configured hosts under it, e.g. *.example.com and portal.example.com. Only init fills it.
     */
    private NdHashMap domainAllowList = new NdHashMap(5);

    /*
     * Holds the list of URL which has been verified with access to clickJacking.
     * This list is built so that we wont have to scan the configured domain list along with
     * the configured subdomains again and again
     */
    private Vector allowedHostNames = new Vector(5);
    private static final String LIST_SEPARATOR = ";";

    private NdLogger logger = NdLog4JConsoleFactory.getLogger(this.getClass().getName());

    /**
     * {@inheritDoc}
     */
    public void destroy()
    {
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException
    {

        HttpServletResponse resp = (HttpServletResponse)response;
        // A request carrying bkmType gets no framing headers; the value is only logged.
        String bkmType = request.getParameter("bkmType");
        if (bkmType == null)
        {

            // Starts from the refusing answer, deny and frame-ancestors 'none'. It is replaced
            // only when the referrer host matches, or when no referrer is known and one plain host
            // is configured.
            if (currentLevel.equalsIgnoreCase(LEVEL_ALLOW_FROM))
            {
                String referrerOrigin = LEVEL_DENY;
                String cspValue = CSP_FRAME_ANCESTORS + " " + CSP_FA_LEVEL_NONE;

                String referrerURL = getReferrerURL((HttpServletRequest)request);
                if (referrerURL != null)
                {
                    // MalformedURLException is an IOException, so a referrer that does not parse
                    // as a URL makes doFilter throw before the chain runs.
                    java.net.URL address = new URL(referrerURL);

                    String hostName = address.getHost().toLowerCase();
                    if (allowedHostNames.contains(hostName))
                    {

                        // add it to the header
                        referrerOrigin = LEVEL_ALLOW_FROM + " " + referrerURL;
                        cspValue = CSP_FRAME_ANCESTORS + " " + referrerURL;

                    }
                    else
                    {

                        // Only configured hosts with the same base domain are candidates; for
                        // example, the referrer app.example.com looks up the entries stored under
                        // example.com.
                        String base = getBaseDomain(hostName);
                        Vector list = (Vector)domainAllowList.get(base);
                        boolean foundURL = false;

                        if (list != null)
                        {
                            int listSize = list.size();
                            for (int i = 0; i < listSize; i ++)
                            {
                                String tList = (String)list.elementAt(i);
                                // Compares the configured host and the referrer host label by
                                // label from the left. A * label matches any one label, and all
                                // other labels must be equal. Both hosts must run out of labels
                                // together, so *.example.com matches app.example.com but not
                                // a.b.example.com.
                                StringTokenizer hostTokens = new StringTokenizer(tList, DOT);
                                StringTokenizer referrerTokens = new StringTokenizer(hostName, DOT);

                                boolean bHostHasMore = hostTokens.hasMoreTokens();
                                boolean referrerHasMore = referrerTokens.hasMoreTokens();
                                while (bHostHasMore && referrerHasMore)
                                {

                                    String token1 = hostTokens.nextToken();
                                    String token2 = referrerTokens.nextToken();

                                    if (!token1.equals(WILDCARD))
                                    {
                                        if (!token1.equals(token2))
                                        {
                                            break;
                                        }
                                    }
                                    bHostHasMore = hostTokens.hasMoreTokens();
                                    referrerHasMore = referrerTokens.hasMoreTokens();

                                    if (!bHostHasMore && !referrerHasMore)
                                    {
                                        foundURL = true;

                                        // add it to the header
                                        referrerOrigin = LEVEL_ALLOW_FROM + " " + referrerURL;
                                        cspValue = CSP_FRAME_ANCESTORS + " " + referrerURL;

                                        // Store the referrer Host, so that next time we dont have to traverse the list
                                        allowedHostNames.addElement(hostName);
                                        break;
                                    }
                                    else
                                    {
                                         continue;
                                    }
                                 }
                                 if (foundURL)
                                 {
                                     break;
                                 }
                             }
                         }
                     }
                }
                else
                {
                    // If there is only one ALLOW FROM domain specified, default it to that
                    if (domainAllowList.size() ==1)
                    {
                        // With a single base domain the map holds one Vector, and its first entry
                        // is used. That entry is the lowercase host kept by registerAllowedUrl,
                        // not the full configured URI.
                        Vector list = (Vector)domainAllowList.elements().nextElement();
                        String url = (String)list.elementAt(0);
                        // A host containing * cannot be named in a header, so such an entry leaves
                        // the deny answer in place.
                        if (url.indexOf(WILDCARD) == -1 && url.indexOf(LIST_SEPARATOR) == -1 )
                        {
                            referrerOrigin = LEVEL_ALLOW_FROM + " " + url;
                            cspValue = CSP_FRAME_ANCESTORS + " " + url;
                         }
                    }
                }

            resp.addHeader(HEADER_X_FRAME_OPTIONS, referrerOrigin);
            resp.addHeader(HEADER_CONTENT_SECURITY_POLICY, (cspValue + " " + CSP_FA_LEVEL_SELF));
            }
            else
            {
                // allowall adds no header. deny and sameorigin send the fixed currentLevel and
                // cspPolicy values.
                if (!currentLevel.equalsIgnoreCase(LEVEL_ALLOWALL))
                {
                    resp.addHeader(HEADER_X_FRAME_OPTIONS, currentLevel);
                    resp.addHeader(HEADER_CONTENT_SECURITY_POLICY, cspPolicy);
                }
            }
        }
        else
        {
            logger.info("BKMType : " + bkmType);
        }
        chain.doFilter(request, response);
    }

    /**
     * Source of the raw level string for init; the DMP subclass overrides it to read system
     * properties first.
     */
    protected String getLevel(FilterConfig filterConfig)
    {
        return filterConfig.getInitParameter("XFO_Level");
    }

    /**
     * Looks for the framing origin in the referrerOrigin parameter, then in targetOrigin, then in
     * the RMA_HTTP_CONFIG object of an existing session. getSession(false) keeps this lookup from
     * creating a session. Whatever value is found, null included, goes through getCleanInputHTML
     * before doFilter parses it.
     */
    protected String getReferrerURL(HttpServletRequest req)
    {
        String referrerURL = req.getParameter("referrerOrigin");
        if (referrerURL == null)
        {
            referrerURL = req.getParameter("targetOrigin");
            if (null == referrerURL)
            {
                HttpSession httpSession = req.getSession(false);
                if (httpSession != null)
                {
                    NdRmaHttpConfiguration config = (NdRmaHttpConfiguration)
                                             httpSession.getAttribute("RMA_HTTP_CONFIG");
                    if (config != null)
                    {
                        referrerURL = config.getReferrerOrigin();
                    }
                }
            }
        }
        return NdSecurityValidatorFactory.getValidator().getCleanInputHTML(referrerURL, true);
    }


    /**
     * {@inheritDoc}
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {
        try
        {
            String level= getLevel(filterConfig);
            // A missing or blank XFO_Level falls back to sameorigin.
            if ((level==null) || (level.trim().length() == 0))
            {
                currentLevel = LEVEL_SAMEORIGIN;
                cspPolicy = CSP_FRAME_ANCESTORS + " " + CSP_FA_LEVEL_SELF;
            }
            else
            {
                if (level.equalsIgnoreCase(LEVEL_DENY))
                {
                    currentLevel = LEVEL_DENY;
                    cspPolicy = CSP_FRAME_ANCESTORS + " " + CSP_FA_LEVEL_NONE;
                }
                else if ((level.startsWith(LEVEL_ALLOW_FROM)) || (level.toLowerCase().startsWith(LEVEL_ALLOW_FROM)))
                {
                    StringTokenizer tokens = new StringTokenizer(level, " ");
                    //If countTokens is 1, it means no URI has been provided
                    if (tokens.countTokens() <= 1)
                    {
                        currentLevel = LEVEL_SAMEORIGIN;
                        cspPolicy = CSP_FRAME_ANCESTORS + " " + CSP_FA_LEVEL_SELF;
                    }
                    else
                    {
                        //We have some values ignore the first one
                        tokens.nextToken();
                        String uri = tokens.nextToken();
                        //We may have a list
                        if (uri.indexOf(LIST_SEPARATOR) != -1)
                        {
                            StringTokenizer subTokens = new StringTokenizer(uri, LIST_SEPARATOR);
                            while (subTokens.hasMoreTokens())
                            {
                                 registerAllowedUrl(subTokens.nextToken());
                            }
                        }
                        else
                        {
                            registerAllowedUrl(uri);
                        }
                    currentLevel = LEVEL_ALLOW_FROM;
                   }
                }
                else if (level.equalsIgnoreCase(LEVEL_ALLOWALL))
                {
                    currentLevel = LEVEL_ALLOWALL;
                }
            }
            System.out.println("Initialized ClickJacking protection filter [" + currentLevel + "]");

        }
        catch(MalformedURLException e)
        {
            // A configured URI that fails to parse stops the filter from starting, wrapped in a
            // ServletException.
            throw new ServletException(e);
        }
    }

    /**
     * Parses one configured URI, keeps only its lowercase host, and appends that host under its
     * base domain. A duplicate is appended again rather than skipped.
     */
    private void registerAllowedUrl(String uri)throws MalformedURLException
    {
        java.net.URL address = new URL(uri);
        String host = address.getHost().toLowerCase();
        String base = getBaseDomain(host);
        Vector list = (Vector) domainAllowList.get(base);
        if (list == null)
        {
           list = new Vector(5);
        }
        list.addElement(host);
        domainAllowList.put(base, list);
    }
    private String getBaseDomain(String host)
    {
        String token2 = null;
        int nextDotIndex = host.lastIndexOf('.');
        int searchInd = host.lastIndexOf('.', nextDotIndex - 1);
        if (searchInd != -1)
        {
            token2 = host.substring(searchInd + 1);
        }
        else
        {
            token2 = host;
        }

        return token2;
    }

    /**
     * Header names and tokens used in the http response.
     */
    private static final String HEADER_X_FRAME_OPTIONS      = "X-Frame-Options";
    private static final String HEADER_CONTENT_SECURITY_POLICY = "Content-Security-Policy";
    private static final String CSP_FRAME_ANCESTORS         = "frame-ancestors";
    private static final String WILDCARD = "*";
    private static final String DOT = ".";
}
