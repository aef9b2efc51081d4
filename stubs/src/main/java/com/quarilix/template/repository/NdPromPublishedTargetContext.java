/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromPublishedTargetContext, which is not available to this build.
 * Plain stand-in: where a project is published to (a workspace connection or connection context and a location,
 * or an existing project) and the publishing properties set on it.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;

import java.util.HashMap;
import java.util.Map;

public class NdPromPublishedTargetContext {

    private final NdWorkspaceConnection workspaceConnection;

    private final NdRomConnectionContext connectionContext;

    private final NdLocation location;

    private final String projectName;

    private final NdPromProject existingProject;

    private final Map<String, Object> properties = new HashMap<>();

    public NdPromPublishedTargetContext(NdWorkspaceConnection workspaceConnection, NdRomConnectionContext connectionContext,
                                        NdLocation location, String projectName, NdPromProject existingProject) {
        this.workspaceConnection = workspaceConnection;
        this.connectionContext = connectionContext;
        this.location = location;
        this.projectName = projectName;
        this.existingProject = existingProject;
    }

    public NdWorkspaceConnection getWorkspaceConnection() {
        return workspaceConnection;
    }

    public NdRomConnectionContext getConnectionContext() {
        return connectionContext;
    }

    public NdLocation getLocation() {
        return location;
    }

    public String getProjectName() {
        return projectName;
    }

    public NdPromProject getExistingProject() {
        return existingProject;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void copyProperties(NdPromPublishedTargetContext other) {
        if (other != null) {
            properties.putAll(other.properties);
        }
    }
}
