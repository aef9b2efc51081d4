/*
 * Stand-in for the platform SDK type com.quarilix.util.NdNonJavaException, which is not available to this build:
 * an error raised outside the Java runtime, carried as its message.
 */
package com.quarilix.util;

public class NdNonJavaException {
    private final String message;

    public NdNonJavaException(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
