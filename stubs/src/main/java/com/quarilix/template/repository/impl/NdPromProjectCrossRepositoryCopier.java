/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromProjectCrossRepositoryCopier, which is not available to this build.
 * Plain stand-in: a project copier into another repository (see NdPromProjectCopier); items and directories are
 * recorded as copied (locationMap), no target objects are made.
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

    protected NdRomMutableItem copyItem(NdRomMutableDirectory targetDirectory, NdRomItem item) throws NdRomException {
        try {
            return copyItemData(targetDirectory, null, item);
        } catch (com.quarilix.repository.base.NdRepositoryException e) {
            throw new NdRomException(e);
        }
    }

    protected NdRomMutableItem copyItemData(NdRomMutableDirectory targetDirectory, NdRomMutableItem targetItem, NdRomItem item)
        throws NdRomException, com.quarilix.repository.base.NdRepositoryException {
        locationMap.put(item.getLocation(), targetDirectory == null ? null : targetDirectory.getLocation());
        return targetItem;
    }

    protected NdRomMutableDirectory getOrCreateDirectory(NdRomEntry sourceDirectory, NdRomMutableDirectory currentDirectory) throws NdRomException {
        return currentDirectory;
    }
}
