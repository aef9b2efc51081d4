/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomConnectionException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomConnectionException extends NdRomException {

    public NdRomConnectionException(String message) {
        super(message);
    }
}
