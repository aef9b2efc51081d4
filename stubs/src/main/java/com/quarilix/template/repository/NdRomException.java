/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomException extends com.quarilix.util.NdWrappedException {

    public NdRomException(String message) {
        super(message);
    }

    public NdRomException(Throwable cause) {
        super(cause);
    }

    public NdRomException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The wrapped throwable, if any. */
    public Throwable getException() {
        return getCause();
    }

    /** Prints this exception's own trace, without the wrapped one's. */
    public void printOuterStackTrace() {
        System.err.println(this);
        for (StackTraceElement e : getStackTrace()) {
            System.err.println("\tat " + e);
        }
    }
}
