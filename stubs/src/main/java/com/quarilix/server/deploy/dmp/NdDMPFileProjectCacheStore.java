/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore, which is not
 * available to this build. A plain stand-in for a project's compiled-rules cache: the folder
 * <platform cache folder>/<project id>; its last update time is the folder's.
 */
package com.quarilix.server.deploy.dmp;

import java.io.File;

public class NdDMPFileProjectCacheStore {

    private final String projectId;

    public NdDMPFileProjectCacheStore(String projectId) {
        this.projectId = projectId;
    }

    public static File getProjectCacheFolder(File cacheDirectory, String projectId) {
        return new File(cacheDirectory, projectId);
    }

    /** The folder's last modification time; 0 when there is no cache. */
    public long getLastUpdateTime() {
        return getProjectCacheFolder(NdDMPUtil.getCacheDirectory(), projectId).lastModified();
    }

    /** The store belongs to the loader of its project: the project id. */
    public String getLoaderId() {
        return projectId;
    }
}
