/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.DMPResponseWrapper, which is not available to this build.
 * A plain stand-in: the body and status code of a platform REST answer.
 */
package com.fico.dmp.rest.client;

public class DMPResponseWrapper<T> {

    private final T response;
    private final int responseStatusCode;

    public DMPResponseWrapper(T response, int responseStatusCode) {
        this.response = response;
        this.responseStatusCode = responseStatusCode;
    }

    public T getResponse() {
        return response;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }
}
