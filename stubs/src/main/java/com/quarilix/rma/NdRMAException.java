/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRMAException, which is not available to this build.
 * The repository layer's checked exception (the project declares or catches it wherever it is thrown, and
 * catches it as an NdWrappedException); it holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.util.NdWrappedException;

public class NdRMAException extends NdWrappedException {
    private static final long serialVersionUID = 1L;

    public NdRMAException() {
    }

    public NdRMAException(Throwable cause) {
        super(cause);
    }

    public NdRMAException(String message) {
        super(message);
    }

    public NdRMAException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The wrapped exception, or null. */
    public Throwable getException() {
        return getCause();
    }
}
