/*
 * Stand-in for the platform SDK type com.quarilix.rmax.NdRmaxServerContext, which is not available to this build.
 * A plain stand-in: a rules execution host session link is kept in the HTTP session under LINK_ATTRIBUTE;
 * without one there is none.
 * It holds only the members that this project calls.
 */
package com.quarilix.rmax;

import com.quarilix.web.NdHttpSession;

public class NdRmaxServerContext {

    public static final String LINK_ATTRIBUTE = "com.quarilix.rmax.sessionLink";

    public static NdRmaxSessionLink getRmaxSession(NdHttpSession session) {
        return session == null ? null : (NdRmaxSessionLink) session.getAttribute(LINK_ATTRIBUTE);
    }

    /** The RMA session of the rmax session link kept in the HTTP session; null when there is none. */
    public static com.quarilix.rma.NdRmaSession getDefaultRmaSessionInRmax(javax.servlet.http.HttpSession session) {
        Object link = session == null ? null : session.getAttribute(LINK_ATTRIBUTE);
        return link instanceof NdRmaxSessionLink ? ((NdRmaxSessionLink) link).getRmaSessionForResource(null) : null;
    }
}
