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

    /** The version histories of the entries of the set (one array per entry); this stand-in keeps none. */
    default com.quarilix.repository.base.NdRepositoryVersionHistory[][] getHistories(NdRomExplicitEntrySet entrySet) throws NdRomException {
        return new com.quarilix.repository.base.NdRepositoryVersionHistory[0][];
    }

    /** The workspace this folder is stored in; none for folders not stored in a workspace. */
    default com.quarilix.repository.base.NdWorkspace getWorkspace() {
        return null;
    }

    NdRomEntry lookupEntry(String storageName) throws NdRomException;

    NdRomEntry[] getEntriesByVersion(NdRomVersioningEntrySet entrySet) throws NdRomException;
}
