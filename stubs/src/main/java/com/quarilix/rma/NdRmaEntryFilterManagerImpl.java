/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryFilterManagerImpl, which is not available to this build.
 * A plain stand-in: it keeps the exclusion filter a caller sets.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaEntryFilterManagerImpl implements EntryFilterManager {

    private NdRmaEntryExclusionFilter entryExclusionFilter;

    public NdRmaEntryExclusionFilter getEntryExclusionFilter() {
        return entryExclusionFilter;
    }

    public void setEntryExclusionFilter(NdRmaEntryExclusionFilter filter) {
        this.entryExclusionFilter = filter;
    }

    private String entryInclusionFilter;

    public void setEntryInclusionFilter(String filterLocation) {
        this.entryInclusionFilter = filterLocation;
    }

    /** Whether an exclusion filter or an inclusion filter has been set. */
    public boolean isAnyFilterApplied() {
        return entryExclusionFilter != null || entryInclusionFilter != null;
    }

    /** An entry is hidden when it lies under a path of an excluded-paths filter. */
    public boolean isEntryFiltered(NdRmaEntry entry) {
        if (entryExclusionFilter instanceof NdRmaEntryExcludedPathsFilter && entry != null) {
            String location = entry.getLocation().toString();
            for (String path : ((NdRmaEntryExcludedPathsFilter) entryExclusionFilter).getExcludedEntryPaths())
                if (location.equals(path) || location.startsWith(path + "/"))
                    return true;
        }
        return false;
    }
}
