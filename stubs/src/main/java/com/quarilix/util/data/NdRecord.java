/*
 * Stand-in for the platform SDK type com.quarilix.util.data.NdRecord, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data;

public interface NdRecord {

    String getIdentifier();
}
