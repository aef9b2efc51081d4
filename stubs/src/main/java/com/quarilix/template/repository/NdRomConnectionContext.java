/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomConnectionContext, which is not available to this build.
 * Plain stand-in: the connection of the object model to one repository workspace.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;

public interface NdRomConnectionContext {

    NdPromProjectFactory getProjectFactory();

    NdRomDirectory getRoot();

    NdRomSchemaManager getSchemaManager();

    NdWorkspace getWorkspace();

    boolean isPrivateWorkspaceSupported();

    boolean isScmServerConnected();

    boolean isVersionControlledRepository();

    NdPromAuthorizationManager getPromAuthorizationManager();

    NdPromProjectPublicationManager getProjectPublicationManager();

    /** Asks the connection to cache the version status of workspace entries; a connection without such a cache ignores it. */
    default void enableWorkspaceVersionStatusCache(boolean enable) {
    }
}
