/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromItem, which is not available to this build.
 * Plain stand-in: an item of a project's object model, with its content.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;

public interface NdPromItem extends NdPromEntry, NdRomItem {

    NdPromItemStorageContent getItemStorageContent() throws NdRomException;

    NdPromItemContent getItemContent() throws NdRomException;

    void save() throws NdRomException;

    void revert() throws NdRomException;

    NdWorkspace getWorkspace();

    NdRomEntry getRomEntry();

    /** The item's content as text. */
    String getContent() throws NdRomException;

    void setContent(String content) throws NdRomException;

    /** The root folder of the item's project. */
    default NdRomDirectory getRomRoot() throws NdRomException {
        return getProject() == null ? null : getProject().getRomRoot();
    }
}
