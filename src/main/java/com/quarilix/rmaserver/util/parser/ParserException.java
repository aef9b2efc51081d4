/*
 * Error raised when a data-set parser cannot be created, passing a message, a cause, or both to
 * NdRmaServerException.
 */
package com.quarilix.rmaserver.util.parser;

import com.quarilix.rmaserver.common.NdRmaServerException;

public class ParserException extends NdRmaServerException {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
