/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr, which is not available to this build.
 * Plain stand-in: the deployment environments a definition loader reads with; it keeps nothing of its own.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.util.NdClassLoadingContext;

public class NdDeploymentEnvironmentMgr {
    public NdDeploymentEnvironmentMgr() {
    }

    public NdDeploymentEnvironmentMgr(NdClassLoadingContext classLoadingContext, boolean cached) {
    }
}
