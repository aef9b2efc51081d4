/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.admin.NdSystemRepositoryAdmin, which is not available to this build.
 * Plain stand-in: this stand-in's repositories have no system folder of their own, so there is nothing to synchronize.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;

public class NdSystemRepositoryAdmin {
    public static void synchronizeSystemFolder(NdRomConnectionContext from, NdRomConnectionContext to) throws NdRomException {
    }

    /** Synchronises the folder at the location between the two repositories; the stand-in has none to update. */
    public static com.quarilix.repository.tools.NdEntryUpdateInfo[] synchronizeSystemFolder(NdRomConnectionContext from,
            NdRomConnectionContext to, com.quarilix.repository.naming.NdLocation folder, boolean preserveContent,
            boolean updateToVersion, int lockTimeout) throws NdRomException {
        return new com.quarilix.repository.tools.NdEntryUpdateInfo[0];
    }
}
