package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * Profiles a decision table against a data set; also carries row range controls and data profile
 * constants.
 */
public interface Profiler extends ProfilerControl, NdDataProfileConstants {
    /**
     * Sets the table which is to be profiled using this data set.
     *
     * @param table Table which is to be profiled using this data set
     * @exception ProfilerException if Table cannot be set.
     */
    void setTable(DecisionTable table) throws ProfilerException;
    
    /**
     * Sets this profiler's validation status
     * @param validate Validation status 
     * (<code>true</code> for validated and <code>false</code> for not). 
     * @exception ProfilerException if the validation status
     *		cannot be set.
     */
    void setValidating(boolean validate) throws ProfilerException;
    
    /**
     * Begins profiling; progress, errors and results are read through the other methods.
     */
    void start() throws ProfilerException;

    /**
     * Cancels execution of this profiling action, if it is running.
     */
    void cancel();

    /**
     * Returns the progress of this task.
     *
     * @exception ProfilerException if the progress
     *		cannot be determined.
     * @return Task progress
     */
    double getProgress() throws ProfilerException;

    /**
     * @return Index of the current row of the decision table that is
     *		being processed.
     */
    int getCurrentRow();

    /**
     * @return Error that caused the profiler to
     *		return prematurely, or <code>null</code>
     *		if the profiler is currently running or if
     *		it finished successfully.
     */
    Throwable getError();

    /**
     *
     * @param condition Condition index
     * @return Condition activation numbers 
     * @exception ProfilerException if activation information
     *		cannot be retrieved.
     */
    ConditionActivation getConditionActivation(int condition) throws ProfilerException;

    /**
     *
     * @return Profile result
     * @exception ProfilerException if the result cannot be retrieved.
     */
    ProfileResult getResult() throws ProfilerException;

    /**
     *
     * @return Table that is being profiled
     */
    DecisionTable getTable();

    /**
     *
     * @return Input data set
     */
    ProfileDataSet getDataSet();

    /**
     * 
     * @return Total number of rules that have been
     * 		executed in the input data.
     */
    int getTotalRules();

    /**
     * Returns the number of activations for a specified condition
     * in the decision table.
     * 
     * @param condition Condition index
     * @return Condition activation count
     */
    int getActivationCount2(int condition);

    /**
     * Returns the number of overlaps for a specified condition
     * in the decision table.
     * 
     * @param condition Condition index
     * @return Condition overlap count
     */
    int getOverlapCountFor(int condition);

    /**
     * Returns the overlapping conditions for a specified condition
     * in the decision table.
     * 
     * @param condition Condition index
     * @return Overlapping conditions
     */
    TableRow[] getConditions(int condition);
    
     /**
     * Prepares this profiler object for execution.
     * @exception ProfilerException if this profiler
     *		cannot be prepared.
     */
    void prepare() throws ProfilerException;

    /**
     * Executes preparation and execution of this profiler object.
     *
     * @exception ProfilerException if the preparation and/or
     *		execution fails.
     */
    void execute() throws ProfilerException;
    
    /**
     * Indicates whether this profiler object
     * has finished processing the data set.
     * @return <code>true</code> if processing has finished; 
     * <code>false</code> if processing has not finished.
     */
    boolean isFinished();
    
    /**
     * Sets whether profiling of this profiler object
     * has finished.
     * @param finished <code>true</code> to interrupt; 
     * <code>false</code> to continue processing. 
     */
    void setFinished(boolean finished);
}
