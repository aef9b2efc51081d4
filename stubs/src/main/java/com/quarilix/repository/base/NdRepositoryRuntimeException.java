/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryRuntimeException, which is not available to this build.
 * A working replacement: an unchecked wrapper of a repository error.
 */
package com.quarilix.repository.base;

public class NdRepositoryRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NdRepositoryRuntimeException(Throwable cause) {
        super(cause);
    }
}
