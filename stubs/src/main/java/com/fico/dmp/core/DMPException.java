/*
 * Stand-in for the platform SDK type com.fico.dmp.core.DMPException, which is not available to this build.
 * It holds only the members that this project calls. Unchecked: the project rethrows it from Runnable.run and
 * catches it around calls that do not declare it.
 */
package com.fico.dmp.core;

public class DMPException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DMPException(String message) {
        super(message);
    }

    public DMPException(String message, Throwable cause) {
        super(message, cause);
    }
}
