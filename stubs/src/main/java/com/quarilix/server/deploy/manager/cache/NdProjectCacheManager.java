/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.manager.cache.NdProjectCacheManager, which is not available to this build.
 * Plain stand-in: the cached files of a project are those of its folder under the platform cache folder
 * (NdDMPFileProjectCacheStore.getProjectCacheFolder).
 */
package com.quarilix.server.deploy.manager.cache;

import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class NdProjectCacheManager {
    private final Object cacheStore;

    public NdProjectCacheManager(Object cacheStore) {
        this.cacheStore = cacheStore;
    }

    public Object getCacheStore() {
        return cacheStore;
    }

    /** The cached files of a project. */
    public Iterator<File> getAllCache(String projectId) {
        File[] files = NdDMPFileProjectCacheStore.getProjectCacheFolder(NdDMPUtil.getCacheDirectory(), projectId).listFiles();
        return files == null ? Collections.<File>emptyIterator() : Arrays.asList(files).iterator();
    }

    /** Deletes the cached files of a project. */
    public void deleteAllProjectCache(String projectId) {
        for (Iterator<File> it = getAllCache(projectId); it.hasNext(); )
            it.next().delete();
    }
}
