/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdResourceInitializationException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdResourceInitializationException extends Exception {

    private final Exception[] exceptions;

    public NdResourceInitializationException(String message, Exception[] exceptions) {
        super(message);
        this.exceptions = exceptions;
    }

    public Exception[] getExceptions() {
        return exceptions;
    }
}
