/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil, which is not available to this build.
 * Plain stand-in: the platform is present as NdDMPUtil says; a project is deployed once a deployment manager was created for it.
 */
package com.quarilix.server.deploy.dmp;

public class NdDMPDeploymentUtil {
    public static boolean isDMPEnv() { return NdDMPUtil.isDMPEnabled(); }
    public static boolean isRunningInDMP() { return NdDMPUtil.isDMPEnabled(); }
    public static boolean isK8sCompilationJobEnabled() { return Boolean.getBoolean("com.quarilix.dmp.k8sCompilationJob.enabled"); }
    public static boolean isProjectDeployed(String projectGuid) { return NdDMPDeploymentManagerUtil.MANAGED_PROJECTS.contains(projectGuid); }
}
