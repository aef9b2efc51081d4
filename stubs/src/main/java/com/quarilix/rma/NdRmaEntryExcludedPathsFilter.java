/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryExcludedPathsFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaEntryExcludedPathsFilter implements NdRmaEntryExclusionFilter {
}
