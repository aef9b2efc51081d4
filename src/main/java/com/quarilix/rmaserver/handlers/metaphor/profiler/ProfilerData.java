package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * Profiling results of one data set against one decision table, as read by a ProfileSnapshot.
 */
public interface ProfilerData
{
    DecisionTable getTable();

    ProfileDataSet getDataSet();

    int getTotalRules();

    int getActivationCount2( int condition );

    /**
     * Indexed by record, while the activation methods take a condition index.
     */
    int getOverlapCountFor( int record );

    TableRow[] getConditions( int record );

    ConditionActivation getConditionActivation( int condition ) throws ProfilerException;
}
