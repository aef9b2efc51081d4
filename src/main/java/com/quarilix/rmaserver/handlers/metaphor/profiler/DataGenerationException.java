package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.rmaserver.common.NdRmaServerException;

/**
 * Indicates that something went wrong whie generating
 * profile data.
 */
public class DataGenerationException extends NdRmaServerException {

    /**
     * Constructor.
     * @param cause The exception that caused this one
     */
    public DataGenerationException(Throwable cause) {
        // Carries only the cause.
        super(cause);
    }

    /**
     * Constructor.
     *
     * @param localizedMessage Localized exception message
     */
    public DataGenerationException(String localizedMessage) {
        // The message must already be localized.
        super(localizedMessage);
    }

    /**
     * Constructor.
     *
     * @param localizedMessage Localized exception message
     * @param cause The exception that caused this one
     */
    public DataGenerationException(String localizedMessage, Throwable cause) {
        // Keeps both the localized message and the cause.
        super(localizedMessage, cause);
    }
}
