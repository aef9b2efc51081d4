/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdWorkspaceDirectory, which is not available to this build.
 * It holds only the members that this project calls: a directory of a workspace.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceDirectory extends NdWorkspaceEntry, NdRepositoryDirectory {
}
