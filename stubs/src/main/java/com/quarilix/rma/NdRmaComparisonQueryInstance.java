/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryInstance, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaComparisonQueryInstance extends NdRmaQueryInstance {

    /** The project a comparison target ("TARGET1" or "TARGET2") is in. */
    NdRmaProject getComparisonQueryTargetProject(NdRmaSession session, String target) throws NdRMAException;

    /** The messages of the errors of the last comparison. */
    String[] getAllExceptions();

    /** The connection of the repository a target ("TARGET1" or "TARGET2") is in. */
    com.quarilix.repository.base.NdRepositoryConnection getRepositoryConnection(String target);

    /** The location of the project a target is in. */
    String getProjectLocation(String target);
}
