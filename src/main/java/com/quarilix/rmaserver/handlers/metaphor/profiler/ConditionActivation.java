/*
 * Exposes one condition's table row, its activation count and its profile records.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

public interface ConditionActivation {
    TableRow getCondition();
    
    int getActivationCount();
    
    ProfileRecord[] getRecords();
}
