/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdPromAuthorizationException, which is not available to this build.
 * Holds only the members that this project calls: an operation the authorization manager refused.
 */
package com.quarilix.template.repository.security;

public class NdPromAuthorizationException extends Exception {

    public NdPromAuthorizationException(String message) {
        super(message);
    }
}
