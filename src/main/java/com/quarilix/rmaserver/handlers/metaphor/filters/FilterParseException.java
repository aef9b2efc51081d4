package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Thrown when a filter value can't be parsed.
 */
public class FilterParseException extends NdWrappedRuntimeException {
    /**
     * Carries no message or cause. It is used when a value has too few tokens.
     */
    public FilterParseException() {
    }

    /**
     * Wraps a checked parse failure so it can travel as an unchecked exception.
     */
    public FilterParseException(Exception e) {
        super(e);
    }

    public FilterParseException(String message) {
        super(message);
    }
}
