/*
 * Stand-in for the platform SDK type com.quarilix.util.NdWrappedIllegalStateException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdWrappedIllegalStateException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    public NdWrappedIllegalStateException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
