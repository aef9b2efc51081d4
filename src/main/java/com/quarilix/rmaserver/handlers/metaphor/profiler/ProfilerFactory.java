package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * Profiler production factory.
 */
public class ProfilerFactory {
    /**
     * Chooses the profiler implementation by workload size.
     */
    public static Profiler createProfiler(
        ProfileDataSet data, DecisionTable table, ProviderRegistry registry) 
    throws ProfilerException {
        // Large amounts of work (records times conditions) use
        // rule profiling, smaller ones use condition building
        if(data.getRecordCount() * table.getRowCount2() > 10000)
            return new RuleProfileTask(data, table, registry);
        
        // Products of exactly 10000 or less, such as 100 records by 100 rows, use condition
        // building.
        return new ConditionBuildTask(data, table, registry);
    }
}
