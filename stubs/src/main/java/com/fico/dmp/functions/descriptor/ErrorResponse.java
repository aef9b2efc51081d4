/*
 * Stand-in for the platform SDK type com.fico.dmp.functions.descriptor.ErrorResponse, which is not available to
 * this build. A working replacement: the JSON body of a function endpoint's error answer.
 */
package com.fico.dmp.functions.descriptor;

public class ErrorResponse {

    private final String message;

    public ErrorResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
