/*
 * Stand-in for the platform SDK type com.fico.dmp.context.DMPUserPrincipal, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.context;

public class DMPUserPrincipal {

    private final String userId;

    private final String userEmail;

    private String accessToken;

    private boolean clientApplication;

    private java.util.List<String> scopes = new java.util.ArrayList<String>();

    public DMPUserPrincipal(String userId, String userEmail) {
        this.userId = userId;
        this.userEmail = userEmail;
    }

    /** A principal signed in with the given access token; clientApplication marks a client (not a person). */
    public DMPUserPrincipal(String userId, String userEmail, String accessToken, boolean clientApplication,
        java.util.List<String> scopes) {
        this(userId, userEmail);
        this.accessToken = accessToken;
        this.clientApplication = clientApplication;
        if (scopes != null) {
            this.scopes = scopes;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isClientApplication() {
        return clientApplication;
    }

    public java.util.List<String> getScopes() {
        return scopes;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
