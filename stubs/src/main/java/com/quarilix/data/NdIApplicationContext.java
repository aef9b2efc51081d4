/*
 * Stand-in for the platform SDK type com.quarilix.data.NdIApplicationContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.data;

public interface NdIApplicationContext {
}
