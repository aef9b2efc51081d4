/*
 * Stand-in for the platform SDK type com.quarilix.util.NdWrappedException, which is not available to this build.
 * A checked exception that wraps a cause; it holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdWrappedException extends Exception implements NdWrappedThrowable {
    private static final long serialVersionUID = 1L;

    public NdWrappedException() {
    }

    public NdWrappedException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public NdWrappedException(String message) {
        super(message);
    }

    public NdWrappedException(String message, Throwable cause) {
        super(message, cause);
    }

    public NdWrappedException(NdNonJavaException cause) {
        super(cause == null ? null : cause.getMessage());
    }

    public NdWrappedException(String message, NdNonJavaException cause) {
        super(cause == null ? message : message + ": " + cause.getMessage());
    }

    /** The innermost cause, or this exception where there is none. */
    public Throwable getSourceThrowable() {
        Throwable t = this;
        while (t != stopThrowable && t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }

    private Throwable stopThrowable;

    /** Makes getSourceThrowable stop at the given throwable of the cause chain. */
    public void setStopThrowable(Throwable stopThrowable) {
        this.stopThrowable = stopThrowable;
    }
}
