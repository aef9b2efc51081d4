package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.rma.NdRMAException;

/**
 * Thrown when the implicit check-out a project change needs (the lock on a version controlled
 * project) cannot be obtained. The project endpoints answer it with 405 Method Not Allowed.
 */
public class NdRmaImplicitVersioningException extends NdRMAException {

    /**
     * Carries only the message; no cause is kept.
     */
    public NdRmaImplicitVersioningException(String message) {
        super(message);
    }

}
