package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * The profiler kept for one decision table applet of a view; it listens to the applet's table.
 */
public interface AppletProfiler extends ProfilerControl
{
}
