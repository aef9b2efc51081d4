/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromPublishedTargetContextFactory, which is not available to this build.
 * Plain stand-in: builds publishing targets.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;

public class NdPromPublishedTargetContextFactory {

    public static NdPromPublishedTargetContext createNewTargetContext(NdWorkspaceConnection connection, NdLocation folder, String projectName) {
        return new NdPromPublishedTargetContext(connection, null, folder, projectName, null);
    }

    public static NdPromPublishedTargetContext createNewTargetContext(NdRomConnectionContext context, NdLocation location, Object projectName) {
        return new NdPromPublishedTargetContext(null, context, location, projectName == null ? null : String.valueOf(projectName), null);
    }

    public static NdPromPublishedTargetContext createExistingTargetContext(NdWorkspaceConnection connection, NdLocation projectLocation) {
        return new NdPromPublishedTargetContext(connection, null, projectLocation, null, null);
    }

    public static NdPromPublishedTargetContext createExistingTargetContext(NdPromProject project) {
        return new NdPromPublishedTargetContext(null, project.getRomConnectionContext(), project.getLocation(), project.getDisplayName(), project);
    }
}
