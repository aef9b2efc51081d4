/*
 * Stand-in for the platform SDK type com.fico.dmp.context.SecurityContext, which is not available to this build.
 * A plain stand-in for the platform's sign-in state: it holds the user principal a caller sets (none until then);
 * the component's client access token is the platform setting DMP_CLIENT_ACCESS_TOKEN (see DMPContext.getEnv).
 */
package com.fico.dmp.context;

public class SecurityContext {

    private DMPUserPrincipal userPrincipal;

    public DMPUserPrincipal getUserPrincipal() {
        return userPrincipal;
    }

    public void setUserPrincipal(DMPUserPrincipal userPrincipal) {
        this.userPrincipal = userPrincipal;
    }

    /** The component's client access token; the flags (force refresh, internal use) change nothing here. */
    public String getClientAccessToken(boolean forceRefresh, boolean internal) {
        return DMPContext.getEnv("DMP_CLIENT_ACCESS_TOKEN");
    }

    public String getClientAccessToken() {
        return getClientAccessToken(false, false);
    }
}
