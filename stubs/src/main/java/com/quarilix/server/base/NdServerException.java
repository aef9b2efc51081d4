/*
 * Stand-in for the platform SDK type com.quarilix.server.base.NdServerException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.base;

public class NdServerException extends Exception {

    public NdServerException(String message) {
        super(message);
    }

    public NdServerException(Throwable cause) {
        super(cause);
    }
}
