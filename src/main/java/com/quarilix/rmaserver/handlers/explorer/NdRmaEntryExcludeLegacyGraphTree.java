package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryExclusionFilter;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdSystemProperties;

/**
 * An instance of this class should be used to exclude legacy graph tree files
 * from being displayed in the file browser
 * 
 */
public class NdRmaEntryExcludeLegacyGraphTree implements NdRmaEntryExclusionFilter {

    /**
     * Whether a given {@link com.quarilix.rma.NdRmaEntry} is excluded by this {@link com.quarilix.rma.NdRmaEntryExclusionFilter}
     * 
     * @param rmaEntry
     *            the rma entry
     */
    public boolean isEntryToBeExcluded(NdRmaEntry rmaEntry) {
        boolean isExcluded = false;
        int type = rmaEntry.getType();
        int subType = rmaEntry.getSubType();

        // Only type 16 entries are ever excluded; subtype 14 always is, and subtype 12 is excluded
        // when either NdDMPUtil excludes classic trees or the system property is not set to true.
        if (type == 16 &&
        // legacy graph tree files are always filtered
        ((subType == 14) ||
        // classic tree files are filtered when NdDMPUtil says so
        (subType == 12 && NdDMPUtil.isClassicTreeExcluded()) ||
        // otherwise classic tree files are filtered unless the system property
        // explicitly asks to show them
        (subType == 12
                        && !NdSystemProperties
                                        .getBooleanSystemProperty("nd.showClassicTreeInRMA")))) {
            isExcluded = true;
        }
        return isExcluded;
    }

    /**
     * Whether a given {@link com.quarilix.rma.NdRmaDirectory} is excluded by this {@link com.quarilix.rma.NdRmaEntryExclusionFilter}
     * 
     * @param rmaDirectory
     *            the rma directory
     */
    public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory rmaDirectory) {
        // Directories are never hidden by this filter, so browsing into them is not blocked here.
        return false;
    }
}
