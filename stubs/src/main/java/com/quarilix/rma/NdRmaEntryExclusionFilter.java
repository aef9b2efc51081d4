/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryExclusionFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaEntryExclusionFilter {

    boolean isEntryToBeExcluded(NdRmaEntry entry);

    boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory);
}
