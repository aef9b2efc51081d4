/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspaceEntry, which is not available to this build.
 * It holds only the members that this project calls: an entry of a workspace, with its lock.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceEntry extends NdRepositoryEntry {
    NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException;

    void checkOut() throws NdRepositoryException;

    void checkIn(String comment) throws NdRepositoryException;

    void checkIn(String comment, boolean keepCheckedOut) throws NdRepositoryException;

    void delete() throws NdRepositoryException;
}
