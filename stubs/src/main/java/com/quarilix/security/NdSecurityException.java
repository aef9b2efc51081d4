/*
 * Stand-in for the platform SDK type com.quarilix.security.NdSecurityException, which is not available to this build.
 * It holds only the members that this project calls: it wraps the exception thrown inside a privileged action
 * (see NdAccessController); getSourceThrowable comes from NdWrappedException.
 */
package com.quarilix.security;

import com.quarilix.util.NdWrappedException;

public class NdSecurityException extends NdWrappedException {

    private static final long serialVersionUID = 1L;

    public NdSecurityException(Throwable cause) {
        super(cause);
    }
}
