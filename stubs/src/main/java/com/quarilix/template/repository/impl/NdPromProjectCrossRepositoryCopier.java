/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromProjectCrossRepositoryCopier, which is not available to this build.
 * Plain stand-in: a project copier into another repository (see NdPromProjectCopier). A new target named by a
 * folder repository connection (a new project: the target location and project name) is written: the project is
 * made there and the folders and items of the released project's non-system folders are copied into it through
 * getOrCreateDirectory and copyItem (each item's text; skipped items are left out); every copied item is recorded
 * in locationMap. Other targets are recorded only (see NdPromProjectCopier).
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;

public class NdPromProjectCrossRepositoryCopier extends NdPromProjectCopier {

    public NdPromProjectCrossRepositoryCopier(NdPromProjectReleaseManagerContext context, NdPromProjectPublicationManagerConfig config,
                                              NdPromPublishedTargetContext target) {
        super(context, config, target);
    }

    public void copyProject() throws NdRomException {
        NdPromPublishedTargetContext target = getPublishedTarget();
        if (target == null || target.getExistingProject() != null
            || !(target.getWorkspaceConnection() instanceof com.quarilix.repository.file.NdFileRepositoryConnection)) {
            super.copyProject();
            return;
        }
        NdRomMutableDirectory targetRoot;
        try {
            com.quarilix.rma.NdRmaRepositoryConnection connection = new com.quarilix.rma.NdRmaRepositoryConnection();
            connection.setRepositoryConnection(target.getWorkspaceConnection());
            com.quarilix.rma.NdRmaRepository repository = connection.connectToRepository(null);
            com.quarilix.repository.naming.NdLocation location = target.getLocation().appendComponent(target.getProjectName());
            com.quarilix.rma.NdRmaProject project = repository.isExistingProjectLocation(location) ? repository.openProject(location)
                : repository.createProject(location.toString().substring(1), null, false);
            project.setDisplayName(target.getProjectName());
            project.save();
            targetRoot = (NdRomMutableDirectory) ((com.quarilix.rma.NdRmaPromProjectConnection) project).getPromProject()
                .getRomConnectionContext().getRoot();
        } catch (Exception e) {
            throw e instanceof NdRomException ? (NdRomException) e : new NdRomException(e);
        }
        com.quarilix.template.repository.NdRomDirectory sourceRoot = getReleaseContext().getProject().getRomConnectionContext().getRoot();
        NdRomEntry[] entries = listEntries(sourceRoot);
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i] instanceof com.quarilix.template.repository.NdRomDirectory) {
                copyDirectory((com.quarilix.template.repository.NdRomDirectory) entries[i], targetRoot);
            }
        }
    }

    private void copyDirectory(com.quarilix.template.repository.NdRomDirectory source, NdRomMutableDirectory parent) throws NdRomException {
        NdRomMutableDirectory target = getOrCreateDirectory(source, parent);
        NdRomEntry[] entries = listEntries(source);
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i] instanceof com.quarilix.template.repository.NdRomDirectory) {
                copyDirectory((com.quarilix.template.repository.NdRomDirectory) entries[i], target);
            } else if (entries[i] instanceof NdRomItem && !shouldSkipItem((NdRomItem) entries[i])) {
                copyItem(target, (NdRomItem) entries[i]);
            }
        }
    }

    protected NdRomEntry[] listEntries(com.quarilix.template.repository.NdRomDirectory sourceDirectory) throws NdRomException {
        return sourceDirectory.getEntries();
    }

    protected boolean shouldSkipItem(NdRomItem item) throws NdRomException {
        return item.isLogicallyDeleted();
    }

    protected NdRomMutableItem copyItem(NdRomMutableDirectory targetDirectory, NdRomItem item) throws NdRomException {
        try {
            return copyItemData(targetDirectory, null, item);
        } catch (com.quarilix.repository.base.NdRepositoryException e) {
            throw new NdRomException(e);
        }
    }

    protected NdRomMutableItem copyItemData(NdRomMutableDirectory targetDirectory, NdRomMutableItem targetItem, NdRomItem item)
        throws NdRomException, com.quarilix.repository.base.NdRepositoryException {
        if (targetDirectory == null || !(item instanceof com.quarilix.template.repository.NdPromItem)) {
            locationMap.put(item.getLocation(), targetDirectory == null ? null : targetDirectory.getLocation());
            return targetItem;
        }
        NdRomEntry copied = targetDirectory.createItem(item.getStorageName(),
            ((com.quarilix.template.repository.NdPromItem) item).getContent(), new com.quarilix.repository.base.NdRepositoryEntryAttribute[0], false);
        locationMap.put(item.getLocation(), copied.getLocation());
        return copied instanceof NdRomMutableItem ? (NdRomMutableItem) copied : targetItem;
    }

    /** The folder of that name in the current target folder, made when there is none. */
    protected NdRomMutableDirectory getOrCreateDirectory(NdRomEntry sourceDirectory, NdRomMutableDirectory currentDirectory) throws NdRomException {
        NdRomEntry existing = currentDirectory.lookupEntry(sourceDirectory.getStorageName());
        return existing instanceof NdRomMutableDirectory ? (NdRomMutableDirectory) existing
            : (NdRomMutableDirectory) currentDirectory.createDirectory(sourceDirectory.getStorageName(), false);
    }
}
