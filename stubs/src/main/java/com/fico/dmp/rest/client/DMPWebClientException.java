/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.DMPWebClientException, which is not available to this build.
 * It holds only the members that this project calls: a failure of a platform web client call.
 */
package com.fico.dmp.rest.client;

public class DMPWebClientException extends Exception {
    public DMPWebClientException(String message) {
        super(message);
    }

    public DMPWebClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
