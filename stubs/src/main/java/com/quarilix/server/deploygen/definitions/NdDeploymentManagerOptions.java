/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions, which is not available to this build.
 * Plain stand-in: keeps the deployment manager options a caller sets.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.server.deploygen.NdDeploymentConstants;

public class NdDeploymentManagerOptions {
    private Boolean enabled = Boolean.FALSE;
    private Boolean monitorChanges = Boolean.FALSE;
    private Boolean monitorRepositoryChanges = Boolean.FALSE;
    private String changeMonitorClass;
    private NdDeploymentConstants.ServerManagerType serverManagerType;

    public Boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = Boolean.valueOf(enabled); }
    public Boolean getMonitorChanges() { return monitorChanges; }
    public void setMonitorChanges(boolean monitor) { this.monitorChanges = Boolean.valueOf(monitor); }
    public void setMonitorRepositoryChanges(Boolean monitor) { this.monitorRepositoryChanges = monitor; }
    public Boolean getMonitorRepositoryChanges() { return monitorRepositoryChanges; }
    public void setChangeMonitorClass(String className) { this.changeMonitorClass = className; }
    public String getChangeMonitorClass() { return changeMonitorClass; }
    public void setEnumServerManagerType(NdDeploymentConstants.ServerManagerType type) { this.serverManagerType = type; }
    public NdDeploymentConstants.ServerManagerType getEnumServerManagerType() { return serverManagerType; }
}
