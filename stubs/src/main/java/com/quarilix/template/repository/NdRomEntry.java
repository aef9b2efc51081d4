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

    NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) throws NdRomException;
}
