/*
 * Stand-in for the platform SDK type com.quarilix.server.base.NdServerRuntimeException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.base;

public class NdServerRuntimeException extends RuntimeException {

    public NdServerRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
