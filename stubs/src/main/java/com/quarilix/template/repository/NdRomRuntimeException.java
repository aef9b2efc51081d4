/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomRuntimeException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomRuntimeException extends RuntimeException {
    private Throwable exception;

    public Throwable getException() {
        return exception;
    }
}
