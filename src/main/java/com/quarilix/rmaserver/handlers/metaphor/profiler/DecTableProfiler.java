package com.quarilix.rmaserver.handlers.metaphor.profiler;

import java.util.Date;

/**
 * The profiler that the decision table screen drives: started, stopped and asked for its results.
 */
public interface DecTableProfiler extends AppletProfiler, Profiler, ProfilerData
{
    void stop();

    void setLiveProfile( boolean liveProfile );

    ProfileInfo getProfileInfo() throws ProfilerException;

    /**
     * When the profile being reported was made.
     */
    interface ProfileInfo
    {
        /**
         * This has a single method, so a method reference can supply it, as DataProfiler does.
         */
        Date getCreationTime();
    }
}
