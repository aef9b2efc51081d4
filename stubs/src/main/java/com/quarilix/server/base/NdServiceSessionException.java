/*
 * Stand-in for the platform SDK type com.quarilix.server.base.NdServiceSessionException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.base;

public class NdServiceSessionException extends Exception {

    public NdServiceSessionException(String message) {
        super(message);
    }
}
