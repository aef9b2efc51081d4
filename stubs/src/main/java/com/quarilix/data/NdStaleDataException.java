/*
 * Stand-in for the platform SDK type com.quarilix.data.NdStaleDataException, which is not available to this build.
 * It holds only the members that this project calls: thrown (unchecked) when a write meets a row changed by another session.
 */
package com.quarilix.data;

public class NdStaleDataException extends RuntimeException {

    public NdStaleDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
