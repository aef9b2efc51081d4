/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomEntry, which is not available to this build.
 * Plain stand-in: an entry of the rule repository object model (ROM).
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;

public interface NdRomEntry {

    NdLocation getLocation();

    String getStorageName();

    String getDisplayName() throws NdRomException;

    String getVersionId() throws NdRomException;

    NdRomDirectory getParentDirectory();

    /** The workspace entry behind this entry; none for entries not stored in a workspace. */
    default com.quarilix.repository.base.NdWorkspaceEntry getWorkspaceEntry() {
        return null;
    }

    NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) throws NdRomException;
}
