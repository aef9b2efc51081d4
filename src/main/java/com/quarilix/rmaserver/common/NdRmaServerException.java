package com.quarilix.rmaserver.common;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

/**
 * General RMA server failure; the constructors mirror NdWrappedException so a Java or non-Java
 * cause can be kept.
 */
public class NdRmaServerException extends NdWrappedException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor with no message, and no cause.
     * 
     */
    public NdRmaServerException() {
    }

    /**
     * Constructor with no message, but with a cause.
     * 
     * @param cause
     *            A Throwable (typically an exception class) that caused this
     *            exception.
     */
    public NdRmaServerException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor with a message, but no cause.
     * 
     * @param message
     *            The message for this exception.
     */
    public NdRmaServerException(String message) {
        super(message);
    }

    /**
     * Constructor with a message, and a cause.
     * 
     * @param message
     *            The message for this exception.
     * @param cause
     *            A Throwable (typically an exception class) that caused this
     *            exception.
     */
    public NdRmaServerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor with no message, but with a cause.
     * 
     * @param cause
     *            A non-Java exception that caused this exception.
     */
    public NdRmaServerException(NdNonJavaException cause) {
        super(cause);
    }
    /**
     * Constructor with a message, and a cause.
     * 
     * @param message
     *            The message for this exception.
     * @param cause
     *            A non-Java exception that caused this exception.
     */
    public NdRmaServerException(String message, NdNonJavaException cause) {
        super(message, cause);
    }
}
