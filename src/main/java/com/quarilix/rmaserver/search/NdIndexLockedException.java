package com.quarilix.rmaserver.search;

/**
 * Thrown when the search index is held by another writer; callers wait and try again.
 */
public class NdIndexLockedException extends Exception {

    public NdIndexLockedException(String message) {
        // NdIndexManager puts the locked folder into the message.
        super(message);
    }
}
