/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryCompositeExclusionFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaEntryCompositeExclusionFilter implements NdRmaEntryExclusionFilter {

    private final NdRmaEntryExclusionFilter first;

    private final NdRmaEntryExclusionFilter second;

    /** Excludes what either filter excludes. */
    public NdRmaEntryCompositeExclusionFilter(NdRmaEntryExclusionFilter first, NdRmaEntryExclusionFilter second) {
        this.first = first;
        this.second = second;
    }

    public boolean isEntryToBeExcluded(NdRmaEntry entry) {
        return first.isEntryToBeExcluded(entry) || second.isEntryToBeExcluded(entry);
    }

    public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory) {
        return first.isExcludedDirectoryToBeBrowsed(directory) || second.isExcludedDirectoryToBeBrowsed(directory);
    }
}
