package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.rma.NdRMAException;

/**
 * Notifies that a request is invalid and cannot be sent to the server. 
 * Such requests can be invalid because their payload is not in the right 
 * format, the request has no payload but requires a payload, invalid identifier, etc.
 *
 */
public class NdDecisionModelerRequestValidationException extends NdRMAException {

    /**
     * 
     * @param message Message to attach to this exception.
     */
    public NdDecisionModelerRequestValidationException(String message) {
        // Thrown before any request is sent, so the server never sees an invalid payload.
        super(message);
    }

}
