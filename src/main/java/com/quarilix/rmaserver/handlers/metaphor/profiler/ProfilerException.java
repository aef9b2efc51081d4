package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.rmaserver.common.NdRmaServerException;

/**
 * General exception thrown to indicate that something went
 * wrong in generating a report.
 */
public class ProfilerException extends NdRmaServerException {

    /**
     * Constructor.
     * @param cause The exception that caused this one
     */
    public ProfilerException(Throwable cause) {
        // Wraps the underlying failure as the cause.
        super(cause);
    }

    /**
     * Constructor.
     *
     * @param localizedMessage A description of this exception in
     *		the appropriate locale for the user
     */
    public ProfilerException(String localizedMessage) {
        // The message is shown to the user as given, so it must already be localized.
        super(localizedMessage);
    }

    /**
     * Constructor.
     *
     * @param localizedMessage Localized exception message
     * @param cause The exception that caused this one
     */
    public ProfilerException(String localizedMessage, Throwable cause) {
        // Keeps the localized message together with the underlying cause.
        super(localizedMessage, cause);
    }
}
