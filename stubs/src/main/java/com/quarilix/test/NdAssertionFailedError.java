/*
 * Stand-in for the platform SDK type com.quarilix.test.NdAssertionFailedError, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.test;

public class NdAssertionFailedError extends Error {
    private static final long serialVersionUID = 1L;

    public NdAssertionFailedError(String message) {
        super(message);
    }
}
