/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryDirectory, which is not available to this build.
 * It holds only the members that this project calls: a directory of a repository.
 */
package com.quarilix.repository.base;

public interface NdRepositoryDirectory extends NdRepositoryEntry {

    NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException;

    /** The attributes of an entry of this folder. */
    default NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdWorkspaceEntry entry) throws NdRepositoryException {
        return NdWorkspace.attributesOf(entry);
    }
}
