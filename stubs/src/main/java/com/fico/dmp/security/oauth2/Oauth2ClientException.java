/*
 * Stand-in for the platform SDK type com.fico.dmp.security.oauth2.Oauth2ClientException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.security.oauth2;

public class Oauth2ClientException extends Exception {
}
