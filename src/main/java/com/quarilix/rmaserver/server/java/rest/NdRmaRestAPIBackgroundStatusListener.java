/*
 * Declares the callback and registry operations for background status objects; onUpdate is what
 * each status calls from fireUpdateEvent.
 */
package com.quarilix.rmaserver.server.java.rest;

public interface NdRmaRestAPIBackgroundStatusListener {
    /**
     * Called on every progress, status or message change, and again for each parent task in the
     * chain.
     */
    public void onUpdate(NdRmaRestAPIAsyncBackgroundStatus updatedTask);

    public String generateOperationId();

    public NdRmaRestAPIAsyncBackgroundStatus getRmaRestAPIBackgrounStatus(String operationId);

    public void cleanupRmaRestAPIBackgrounStatus();

    public void addRmaRestAPIAsyncBackgroundStatus(NdRmaRestAPIAsyncBackgroundStatus progress);

    public NdRmaRestAPIAsyncBackgroundStatus createRmaAPIBackgroudStatusTracker(NdRmaRestAPIAsyncBackgroundStatus parentProgress);
}
