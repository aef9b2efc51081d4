/*
 * Stand-in for the platform SDK type com.quarilix.util.NdAssertionException, which is not available to this build.
 * It holds only the members that this project calls: a failed internal assertion (unchecked).
 */
package com.quarilix.util;

public class NdAssertionException extends RuntimeException {

    public NdAssertionException(String message) {
        super(message);
    }
}
