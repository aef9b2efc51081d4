/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspaceItem, which is not available to this build.
 * It holds only the members that this project calls: an item of a workspace.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceItem extends NdWorkspaceEntry, NdRepositoryItem {

    /** The content of the item. */
    Object getContent() throws NdRepositoryException;

    void setContent(NdRepositoryItemContent content) throws NdRepositoryException;
}
