/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaQueryInstance, which is not available to this build.
 * A query instance and its run (the repository stand-in's are QueryInstanceFileInstance and
 * ComparisonQueryInstanceFileInstance).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaQueryInstance extends NdRmaInstance {

    /** Runs the query to the end. */
    void executeQuery() throws NdRMAException;

    /** Starts the query; getQueryExecutionStatus tells how far it is. */
    void executeQueryAsynchronously() throws NdRMAException;

    void stopQueryExecution() throws NdRMAException;

    /** The state of the last run (the callers read 1 and 4). */
    int getQueryExecutionStatus();

    NdRmaQueryResultItem[] getQueryResults() throws NdRMAException;

    boolean hasQueryExecutionErrors();

    NdRMAException[] getQueryExecutionErrors();

    boolean isComparisonQueryInstance();

    boolean isTransient();

    void dispose();
}
