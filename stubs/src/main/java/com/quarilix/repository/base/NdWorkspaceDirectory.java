/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspaceDirectory, which is not available to this build.
 * It holds only the members that this project calls: a directory of a workspace.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceDirectory extends NdWorkspaceEntry, NdRepositoryDirectory {

    NdWorkspaceItem createWorkspaceItem(String name, boolean overwrite) throws NdRepositoryException;

    NdRepositoryEntry getPhysicalRepositoryEntry() throws NdRepositoryException;

    void checkIn(NdWorkspaceEntry[] entries, String comment, boolean keepCheckedOut, boolean recursive) throws NdRepositoryException;

    /** Adds the item made by createWorkspaceItem to the directory, with its content and attributes. */
    void addRepositoryItem(NdWorkspaceItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException;
}
