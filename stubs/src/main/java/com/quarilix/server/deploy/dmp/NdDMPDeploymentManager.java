/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPDeploymentManager, which is not available to this build.
 * Plain stand-in: holds the component's one deployment manager.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploy.manager.NdDeploymentManager;

public class NdDMPDeploymentManager {
    private static final NdDeploymentManager DEPLOYMENT_MANAGER = new NdDeploymentManager();

    public static NdDeploymentManager getDeploymentManager() {
        return DEPLOYMENT_MANAGER;
    }
}
