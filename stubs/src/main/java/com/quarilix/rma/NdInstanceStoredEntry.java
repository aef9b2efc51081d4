/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdInstanceStoredEntry, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdInstanceStoredEntry extends NdRmaEntry {

    /** The instance the entry holds. */
    NdRmaInstance getInstance() throws NdRMAException;
}
