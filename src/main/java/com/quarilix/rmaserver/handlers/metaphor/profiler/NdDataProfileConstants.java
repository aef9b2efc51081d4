package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * Status codes shared by the profiler; AbstractProfiler keeps one of them in its state field and
 * reports it through getCurrentRow.
 */
public interface NdDataProfileConstants
{
    /**
     * Initial value of a profiler's state before its constructor completes.
     */
    static final int NOT_INITIALIZED = -1;

    /**
     * Set once the constructor has checked the dataset and table and normalized the column types.
     */
    static final int READY = 0;

    /**
     * The organizer is currently in about to execute the tasks of defining the activation counts for each of the cells in the decision
     * table.
     */
    static final int RUNNING_PROFILE = 1;
    /**
     * The organizer is currently applying the record from the dataset against each of the cells in the decision table. This is like a
     * live monitoring of the interaction between the origin and destination data.
     */
    static final int RUNNING_LIVE_PROFILE = 2;
    /**
     * The profile has completed its assignments. At this point it should be ready to return values for each of the profile queries.
     */
    static final int FINISHED = 3;
    /**
     * The profile needed to abort due to an error.
     */
    static final int ERROR = 4;
    /**
     * The organizer was aborted for some reason.
     */
    static final int ABORTED = 5;
    /**
     * The organizer does not have reference to anything and cannot run at this point.
     */
    static final int NO_DATASET = 6;
    /**
     * The profile has a dataset and is awaiting to run a profile.
     */
    static final int DATASET_ATTACHED = 7;
}
