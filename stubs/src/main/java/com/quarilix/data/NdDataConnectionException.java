/*
 * Stand-in for the platform SDK type com.quarilix.data.NdDataConnectionException, which is not available to this build.
 * It holds only the members that this project calls: thrown (unchecked) when a data session cannot reach the database.
 */
package com.quarilix.data;

public class NdDataConnectionException extends RuntimeException {

    public NdDataConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
