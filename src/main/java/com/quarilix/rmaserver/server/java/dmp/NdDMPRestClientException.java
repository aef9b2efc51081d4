package com.quarilix.rmaserver.server.java.dmp;

/**
 * Contains information about unsuccessful operation with the DMP REST API.
 */
public class NdDMPRestClientException extends Exception {
    /**
     * Creates a new instance of the class NdDMPRestClientException from an 
     * existing exception. The exception can be an instance of 
     * NdDMPRestClientException. In this case the new exception will likely 
     * be part of some larger operation that failed.
     * 
     * @param cause Exception that caused the failure.
     */
    public NdDMPRestClientException(Exception cause) { super(cause); }
    
    /**
     * Creates a new instance of the class NdDMPRestClientException from an 
     * existing exception. The exception can be an instance of 
     * NdDMPRestClientException. In this case the new exception will likely 
     * be part of some larger operation that failed.
     * 
     * @param message Message for the exception
     * @param cause Exception that caused the failure.
     */
    public NdDMPRestClientException(String message, Exception cause) { 
        // The message is kept alongside the cause, so callers can add context to a failure that is
        // being wrapped from lower layers.
        super(message, cause); 
    }

}
