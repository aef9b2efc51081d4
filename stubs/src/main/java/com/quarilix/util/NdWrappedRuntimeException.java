/*
 * Stand-in for the platform SDK type com.quarilix.util.NdWrappedRuntimeException, which is not available to this
 * build. An unchecked exception that wraps a cause; it holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdWrappedRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NdWrappedRuntimeException() {
    }

    public NdWrappedRuntimeException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public NdWrappedRuntimeException(String message) {
        super(message);
    }

    public NdWrappedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
