/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRuntimeException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NdRuntimeException() {
    }

    public NdRuntimeException(String message) {
        super(message);
    }
}
