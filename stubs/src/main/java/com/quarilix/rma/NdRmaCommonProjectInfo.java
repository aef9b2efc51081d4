/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaCommonProjectInfo, which is not available to this build.
 * A plain stand-in: the id, path and sub-project paths of a project, kept as set.\n * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.ArrayList;
import java.util.List;

public class NdRmaCommonProjectInfo {

    private String id;
    private String name;
    private String description;
    private String projectPath;
    private List<String> subProjectPaths = new ArrayList<String>();
    private boolean deploymentEnabled;
    private NdRmaProjectVersioningInfo projectVersioningInfo;

    public void setProjectVersioningInfo(NdRmaProjectVersioningInfo projectVersioningInfo) {
        this.projectVersioningInfo = projectVersioningInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProjectPath() {
        return projectPath;
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    public List<String> getSubProjectPaths() {
        return subProjectPaths;
    }

    public void setSubProjectPaths(List<String> subProjectPaths) {
        this.subProjectPaths = subProjectPaths == null ? new ArrayList<String>() : subProjectPaths;
    }

    public boolean isDeploymentEnabled() {
        return deploymentEnabled;
    }

    public void setDeploymentEnabled(boolean deploymentEnabled) {
        this.deploymentEnabled = deploymentEnabled;
    }
}
