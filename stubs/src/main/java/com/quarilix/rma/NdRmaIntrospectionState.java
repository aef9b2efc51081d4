/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaIntrospectionState, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaIntrospectionState {
}
