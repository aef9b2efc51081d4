/*
 * Stand-in for the platform SDK type com.quarilix.util.data.NdDataSetParserException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data;

public class NdDataSetParserException extends Exception {

    public NdDataSetParserException(String message) {
        super(message);
    }

    public NdDataSetParserException(Throwable cause) {
        super(cause);
    }
}
