/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryExcludeBOMFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaEntryExcludeBOMFilter implements NdRmaEntryExclusionFilter {

    /** BOM files (see NdRmaBomImpl) are excluded. */
    public boolean isEntryToBeExcluded(NdRmaEntry entry) {
        String n;
        try {
            n = entry.getDisplayName();
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
        return n != null && (n.endsWith(NdRmaBomImpl.XML_BOM_SUFFIX) || n.endsWith(NdRmaBomImpl.JAVA_BOM_SUFFIX));
    }

    public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory) {
        return false;
    }
}
