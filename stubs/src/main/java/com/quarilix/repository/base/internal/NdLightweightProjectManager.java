/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.internal.NdLightweightProjectManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base.internal;

import java.util.Map;
import java.util.HashMap;
import com.quarilix.repository.naming.NdLocation;
public class NdLightweightProjectManager {

    private final Map<String, String> properties = new HashMap<>();

    /** Keeps a property of a project (by location). */
    public void updateProjectProperty(NdWorkspaceMetadataManager metadataManager, NdLocation projectLocation, String name, String value)
        throws com.quarilix.repository.base.NdRepositoryException {
        properties.put(projectLocation + "#" + name, value);
    }

    public String getProjectProperty(NdLocation projectLocation, String name) {
        return properties.get(projectLocation + "#" + name);
    }

    /** The lightweight view of the project at the location (its last-modified time is kept as a project property). */
    public NdLightweightProject getProject(NdLocation projectLocation) {
        String lastModified = getProjectProperty(projectLocation, "lastModified");
        return lastModified == null ? null : new NdLightweightProject(Long.parseLong(lastModified), Long.parseLong(lastModified));
    }

    /** The versioned view of the project; its versioning time is the workspace metadata's time. */
    public NdLightweightProject getVersionedProject(NdWorkspaceMetadataManager metadataManager, NdLocation projectLocation) {
        NdLightweightProject project = getProject(projectLocation);
        return project == null ? null : new NdLightweightProject(project.getLastModified(), metadataManager.getTimestamp());
    }
}
