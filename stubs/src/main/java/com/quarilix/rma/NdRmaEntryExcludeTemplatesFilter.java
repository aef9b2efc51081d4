/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryExcludeTemplatesFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaEntryExcludeTemplatesFilter implements NdRmaEntryExclusionFilter {

    /** The folder model holds no entries of this kind, so none is excluded. */
    public boolean isEntryToBeExcluded(NdRmaEntry entry) {
        return false;
    }

    public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory) {
        return false;
    }
}
