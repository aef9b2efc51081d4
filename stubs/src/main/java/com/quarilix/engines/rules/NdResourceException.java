/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdResourceException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdResourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdResourceException(String message) {
        super(message);
    }
}
