/*
 * Stand-in for the platform SDK type com.quarilix.util.NdWrappedIOException, which is not available to this build.
 * Working replacement: an IOException that may wrap another throwable.
 */
package com.quarilix.util;

import java.io.IOException;

public class NdWrappedIOException extends IOException {
    public NdWrappedIOException() {
        super();
    }

    public NdWrappedIOException(String message) {
        super(message);
    }

    public NdWrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public NdWrappedIOException(Throwable cause) {
        super(cause);
    }
}
