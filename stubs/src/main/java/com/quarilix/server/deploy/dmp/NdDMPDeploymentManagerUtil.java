/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerUtil, which is not available to this build.
 * Plain stand-in: records the projects a deployment manager was created for (see NdDMPDeploymentUtil.isProjectDeployed).
 */
package com.quarilix.server.deploy.dmp;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NdDMPDeploymentManagerUtil {
    static final Set<String> MANAGED_PROJECTS = ConcurrentHashMap.newKeySet();

    public static void createDeploymentManagerForProject(boolean refresh, String projectGuid, boolean reset) {
        if (projectGuid != null) MANAGED_PROJECTS.add(projectGuid);
    }
}
