/*
 * Stand-in for the platform SDK type com.quarilix.server.local.NdLocalServerException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.local;

public class NdLocalServerException extends Exception {

    public NdLocalServerException(String message) {
        super(message);
    }

    public NdLocalServerException(Throwable cause) {
        super(cause);
    }
}
