package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * A profiler over a data set; the screen's calls (stop, cancel, execute, live profile) map onto
 * abort, run and setLive.
 */
public interface DataProfiler extends DecTableProfiler
{
    void abort();

    void run() throws ProfilerException;

    void setLive( boolean live );

    @Override
    default void stop()
    {
        abort();
    }

    /**
     * Stop and cancel both abort, so nothing tells them apart here.
     */
    @Override
    default void cancel()
    {
        abort();
    }

    @Override
    default void execute() throws ProfilerException
    {
        run();
    }

    @Override
    default void setFinished( boolean finished )
    {
        // A finished flag of true turns live profiling on, and false turns it off.
        setLive( finished );
    }

    @Override
    default void setLiveProfile( boolean liveProfile )
    {
        setLive( liveProfile );
    }

    @Override
    default ProfileInfo getProfileInfo() throws ProfilerException
    {
        // getResult is called once, when this method runs; the returned info reports that result's
        // date as its creation time.
        return getResult()::getDate;
    }
}
