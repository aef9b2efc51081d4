package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * A table listener that holds table changes back until they are applied.
 */
public interface BufferedProfilerControl extends ProfilerControl
{
    boolean isFinished();

    /**
     * Applies the table changes held back so far.
     */
    void applyUpdates() throws ProfilerException;
}
