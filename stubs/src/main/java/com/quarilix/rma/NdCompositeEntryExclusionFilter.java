/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdCompositeEntryExclusionFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdCompositeEntryExclusionFilter implements NdRmaEntryExclusionFilter {

    private NdRmaEntryExclusionFilter firstFilter;
    private NdRmaEntryExclusionFilter secondFilter;

    public NdCompositeEntryExclusionFilter(NdRmaEntryExclusionFilter firstFilter, NdRmaEntryExclusionFilter secondFilter) {
        this.firstFilter = firstFilter;
        this.secondFilter = secondFilter;
    }

    public NdRmaEntryExclusionFilter getFirstFilter() {
        return firstFilter;
    }

    public NdRmaEntryExclusionFilter getSecondFilter() {
        return secondFilter;
    }

    public boolean isEntryToBeExcluded(NdRmaEntry entry) {
        return firstFilter.isEntryToBeExcluded(entry) || secondFilter.isEntryToBeExcluded(entry);
    }

    public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory) {
        return firstFilter.isExcludedDirectoryToBeBrowsed(directory) || secondFilter.isExcludedDirectoryToBeBrowsed(directory);
    }
}
