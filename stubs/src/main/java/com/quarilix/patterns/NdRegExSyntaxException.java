/*
 * Stand-in for the platform SDK type com.quarilix.patterns.NdRegExSyntaxException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.patterns;

public class NdRegExSyntaxException extends Exception {

    public NdRegExSyntaxException(String message) {
        super(message);
    }
}
