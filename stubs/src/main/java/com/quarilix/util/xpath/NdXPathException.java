/*
 * Stand-in for the platform SDK type com.quarilix.util.xpath.NdXPathException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.xpath;

public class NdXPathException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdXPathException(String message) {
        super(message);
    }

    public NdXPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
