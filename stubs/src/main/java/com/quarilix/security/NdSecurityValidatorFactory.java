/*
 * Stand-in for the platform SDK type com.quarilix.security.NdSecurityValidatorFactory, which is not available to this
 * build. It holds only the members that this project calls.
 */
package com.quarilix.security;

public class NdSecurityValidatorFactory {

    private static final NdSecurityValidator VALIDATOR = new NdSecurityValidator();

    public static NdSecurityValidator getValidator() {
        return VALIDATOR;
    }
}
