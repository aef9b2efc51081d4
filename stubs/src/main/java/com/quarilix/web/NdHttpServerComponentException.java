/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpServerComponentException, which is not available to this build.
 * A working replacement: the checked exception an HTTP component throws.
 */
package com.quarilix.web;

public class NdHttpServerComponentException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdHttpServerComponentException() {
        super();
    }

    public NdHttpServerComponentException(String message) {
        super(message);
    }

    public NdHttpServerComponentException(Throwable cause) {
        super(cause);
    }

    public NdHttpServerComponentException(String message, Throwable cause) {
        super(message, cause);
    }
}
