/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomDirectory, which is not available to this build.
 * Plain stand-in: a directory of the rule repository object model.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;

public interface NdRomDirectory extends NdRomEntry {

    NdRomEntry[] getEntries() throws NdRomException;

    /** The workspace entry this directory is kept in. */
    com.quarilix.repository.base.NdWorkspaceEntry getWorkspaceEntry();

    NdRomEntry lookupEntry(NdLocation location) throws NdRomException;

    NdRomEntry lookupEntry(String storageName) throws NdRomException;

    NdRomEntry[] getEntriesByVersion(NdRomVersioningEntrySet entrySet) throws NdRomException;
}
