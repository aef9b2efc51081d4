/*
 * Stand-in for the platform SDK type com.quarilix.security.NdSecurityValidationException, which is not available to
 * this build. It holds only the members that this project calls. Unchecked: callers of the validator catch it
 * where they need to, and other callers do not declare it.
 */
package com.quarilix.security;

public class NdSecurityValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NdSecurityValidationException(String message) {
        super(message);
    }
}
