/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpServletException, which is not available to this build.
 * A working replacement: the checked exception a request forward fails with.
 */
package com.quarilix.web;

public class NdHttpServletException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdHttpServletException(String message) {
        super(message);
    }

    public NdHttpServletException(Throwable cause) {
        super(cause);
    }
}
