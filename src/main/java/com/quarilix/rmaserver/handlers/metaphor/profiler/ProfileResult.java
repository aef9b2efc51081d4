/*
 * Describes the outcome of profiling a decision table against a data set: the table and data used,
 * a name, date and description, rule and overlap counts, and condition activations split into
 * active, inactive and complete groups.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import java.util.Date;

public interface ProfileResult {
    ProfileDataSet getDataSet();
    
    DecisionTable getTable();
    
    String getName();
    
    Date getDate();
    
    String getDescription();
    
    int getRuleCount();
    
    int getOverlapCount();
    
    int getTotalRules();
    
    ConditionActivation[] getActiveProfiles() throws ProfilerException;
    
    ConditionActivation[] getInactiveProfiles() throws ProfilerException;
    
    ConditionActivation[] getCompleteProfiles() throws ProfilerException;
    
    OverlappingRuleExecutionInfo[] getOverlappingRules();
    
    /**
     * Pairs one input record with the table rows that are reported as overlapping for it.
     */
    public interface OverlappingRuleExecutionInfo {
        ProfileRecord getRecord();
        
        TableRow[] getConditions();
    }
}
