/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryExcludedPathsFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaEntryExcludedPathsFilter implements NdRmaEntryExclusionFilter {

    private final java.util.Vector excludedPaths;
    private final boolean daasEnabled;
    private final boolean bkmHostEnabled;

    public NdRmaEntryExcludedPathsFilter(java.util.Vector excludedPaths, boolean daasEnabled, boolean bkmHostEnabled) {
        this.excludedPaths = excludedPaths;
        this.daasEnabled = daasEnabled;
        this.bkmHostEnabled = bkmHostEnabled;
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> getExcludedEntryPaths() {
        return excludedPaths;
    }

    /** Entries at (or below) an excluded path are excluded. */
    public boolean isEntryToBeExcluded(NdRmaEntry entry) {
        String l = String.valueOf(entry.getLocation());
        for (Object p : excludedPaths) {
            if (l.equals(String.valueOf(p)) || l.startsWith(p + "/")) {
                return true;
            }
        }
        return false;
    }

    public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory) {
        return isEntryToBeExcluded(directory);
    }
}
