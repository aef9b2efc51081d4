/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromProject, which is not available to this build.
 * Plain stand-in: a project of the project object model (PROM).
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.objects.NdPromItemContent;

public interface NdPromProject {

    void acquireLock();

    void releaseLock();

    NdTemplateManager getTemplateManager();

    String getDisplayName();

    NdLocation getLocation();

    String getStorageName();

    NdPromEntry lookupEntryByAbsoluteLocation(NdLocation location) throws NdRomException;

    NdRomConnectionContext getRomConnectionContext();

    NdPromDirectory[] getAllNonSystemDirectories() throws NdRomException;

    NdPromItemContent getItemContent() throws NdRomException;

    NdWorkspace getWorkspace();

    boolean isDisposed();

    void dispose();

    NdPromProject addSubProject(NdLocation location) throws NdRomException;

    NdRomEntry getRomEntry();

    NdPromProject[] getSubProjects() throws NdRomException;

    com.quarilix.repository.naming.NdLocation[] getSubProjectLocations();

    com.quarilix.repository.base.NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) throws NdRomException;

    void setEntryAttributes(com.quarilix.repository.base.NdRepositoryEntryAttribute[] attributes) throws NdRomException;

    NdRomProject getRomProject();

    com.quarilix.repository.base.NdWorkspaceEntry getWorkspaceEntry();

    NdPromDirectory[] getDirectories() throws NdRomException;

    NdRomDirectory getParentDirectory();

    void removeSubProject(com.quarilix.repository.naming.NdLocation location) throws NdRomException;

    /** The root folder of the project's repository. */
    default NdRomDirectory getRomRoot() throws NdRomException {
        return getRomConnectionContext().getRoot();
    }
}
