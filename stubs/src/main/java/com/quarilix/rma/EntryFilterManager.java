/*
 * Stand-in for the platform SDK type com.quarilix.rma.EntryFilterManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface EntryFilterManager {

    NdRmaEntryExclusionFilter getEntryExclusionFilter();

    void setEntryExclusionFilter(NdRmaEntryExclusionFilter filter);

    /** Sets the location of the filter instance whose entries alone are shown; null for none. */
    void setEntryInclusionFilter(String filterLocation);

    /** Whether the filters hide the entry. */
    boolean isEntryFiltered(NdRmaEntry entry);
}
