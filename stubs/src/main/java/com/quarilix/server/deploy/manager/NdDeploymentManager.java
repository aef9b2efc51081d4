/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.manager.NdDeploymentManager, which is not available to this build.
 * Plain stand-in: keeps the project cache managers registered with it.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NdDeploymentManager {
    private final List<NdProjectCacheManager> projectCacheManagers = new CopyOnWriteArrayList<>();

    public void addProjectCacheManager(NdProjectCacheManager manager) {
        projectCacheManagers.add(manager);
    }

    public List<NdProjectCacheManager> getProjectCacheManager() {
        return projectCacheManagers;
    }
}
