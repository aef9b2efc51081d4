/*
 * Stand-in for the platform SDK type com.quarilix.util.data.NdDataSetValidationException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data;

public class NdDataSetValidationException extends Exception {

    public NdDataSetValidationException(String arg0) {
        super(arg0);
    }
}
