/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositoryException extends com.quarilix.util.NdWrappedException {
    private static final long serialVersionUID = 1L;

    public NdRepositoryException() {
    }

    public NdRepositoryException(String message) {
        super(message);
    }

    public NdRepositoryException(Throwable cause) {
        super(cause);
    }

    public NdRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
