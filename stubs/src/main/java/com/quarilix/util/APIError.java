/*
 * Stand-in for the platform SDK type com.quarilix.util.APIError, which is not available to this build.
 * It holds only the members that this project calls: the error body of a REST answer (code, message, details,
 * target), written out as JSON by the REST providers.
 */
package com.quarilix.util;

public class APIError {

    private String code;
    private String message;
    private String details;
    private String target;

    public APIError() {
    }

    public APIError(String code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
