/*
 * Stand-in for the platform SDK type com.quarilix.server.base.NdServiceException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.base;

public class NdServiceException extends Exception {

    public NdServiceException(String message) {
        super(message);
    }
}
