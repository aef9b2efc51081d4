/*
 * Reuses the parent filter's header logic but takes the level and the referrer from DMP sources. A
 * DMP node that is not the manager gets allowall, so it sends no framing headers. Otherwise a
 * non-blank DMP_COMPONENT_ALLOWED_REFERRER_URL becomes an allow-from list, and only then is
 * XFO_Level read.
 */
package com.quarilix.rmaserver.security;

import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdSystemProperties;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

/**<pre>
 * Sets up ClickJacking protection for RMA Server while running in DMP.
 * The level is taken from the DMP system properties, falling back to the XFO_Level init parameter.
 * </pre>
 */
public class NdDMPClickJackingProtectionFilter extends NdClickJackingProtectionFilter
{

   @Override
   protected String getLevel(FilterConfig filterConfig)
   {
        String level = null;

        if (NdDMPUtil.isRunningInDMP() && !NdDMPUtil.isDMPManager())
        {
            level = LEVEL_ALLOWALL;
        }

        if (level == null)
        {
          String allowedReferrerUrl = NdSystemProperties.getSystemProperty("DMP_COMPONENT_ALLOWED_REFERRER_URL");
          if (allowedReferrerUrl != null && allowedReferrerUrl.trim().length() > 0)
          {
              level = LEVEL_ALLOW_FROM + " " + allowedReferrerUrl;
          }
          else
          {
              level = super.getLevel(filterConfig);
          }
       }
       return level;
 }

   @Override
   protected String getReferrerURL(HttpServletRequest req)
   {
       String referrerURL = super.getReferrerURL(req);
       // When the request and the session give no referrer, the DMP_MANAGER_URL property is used
       // instead, returned without the parent's validator step.
       if (referrerURL == null)
       {
           String managerUrl = NdSystemProperties.getSystemProperty("DMP_MANAGER_URL");
           if (managerUrl != null && managerUrl.trim().length() > 0)
           {
               referrerURL = managerUrl;
           }
       }
       return referrerURL;
   }

}
