/*
 * Stand-in for the platform SDK type com.fico.dmp.aws.credentials.DmpAWSCredentialsProvider, which is not available to this build.
 * Plain stand-in: gets the storage credentials the platform hands out for a client token from a credentials service URL.
 */
package com.fico.dmp.aws.credentials;

public class DmpAWSCredentialsProvider {
    private final String accessToken;
    private final String credentialsUrl;

    public DmpAWSCredentialsProvider(String accessToken, String credentialsUrl) {
        this.accessToken = accessToken;
        this.credentialsUrl = credentialsUrl;
    }

    /** The credentials for the token and service (this stand-in has no credentials service: they hold no keys). */
    public DmpAWSCredentials getCredentials() throws com.fico.dmp.security.oauth2.Oauth2ClientException {
        return new DmpAWSCredentials(credentialsUrl);
    }
}
