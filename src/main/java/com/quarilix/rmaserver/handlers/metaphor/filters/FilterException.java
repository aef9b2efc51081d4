/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

/**
 * Occur when unrecoverable condition.
 */

public class FilterException extends RuntimeException {
    public FilterException(String s) {
        super(s);
    }
}
