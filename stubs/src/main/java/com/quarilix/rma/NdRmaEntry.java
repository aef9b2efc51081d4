/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntry, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

public interface NdRmaEntry {

    NdLocation getLocation();

    String getDisplayName() throws NdRMAException;

    /** The display names from the project down to the entry. */
    String[] getDisplayPath();

    int getType();

    int getSubType();

    int getContentType();

    NdRmaProject getProject();

    NdRmaDirectory getParentDirectory();

    NdRmaEntryVersioningInfo getVersioningInfo();

    NdRmaEntryVersioningOperations getVersioningOperations();
}
