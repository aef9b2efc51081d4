/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomException extends com.quarilix.repository.base.NdRepositoryException {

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
}
