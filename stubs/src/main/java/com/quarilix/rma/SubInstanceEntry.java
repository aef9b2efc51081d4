/*
 * Stand-in for the platform SDK type com.quarilix.rma.SubInstanceEntry, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface SubInstanceEntry extends NdRmaEntry {

    String getSubInstancePath();
}
