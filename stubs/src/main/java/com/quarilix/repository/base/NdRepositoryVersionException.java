/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryVersionException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionException extends NdRepositoryException {
    private static final long serialVersionUID = 1L;

    private final Exception[] exceptions;

    public NdRepositoryVersionException(String message, Exception[] exceptions) {
        super(message);
        this.exceptions = exceptions;
    }

    /** The exceptions of the single entries that failed. */
    public Exception[] getExceptions() {
        return exceptions;
    }
}
