/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectConnection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaProjectConnection {

    com.quarilix.template.repository.NdPromProject getPromProject();

    /** Whether the project may be changed through this connection: while its rule repository project is open. */
    default boolean isEditable() {
        com.quarilix.template.repository.NdPromProject project = getPromProject();
        return project != null && !project.isDisposed();
    }

    /** The rule repository connection of the project (its rule repository project). */
    default com.quarilix.template.repository.NdPromProject getRomConnection() {
        return getPromProject();
    }
}
