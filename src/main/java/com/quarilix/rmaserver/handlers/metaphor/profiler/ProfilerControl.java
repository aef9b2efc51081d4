package com.quarilix.rmaserver.handlers.metaphor.profiler;

/**
 * Row range and batch controls shared by profilers; indexes are record indexes in the input data.
 */
public interface ProfilerControl {
    /**
     * Sets the starting index of records to be 
     * used for testing the selected decision table.
     *
     * @param startRow Starting row
     * @exception ProfilerException if range cannot be set.
     */
    void setStartRow(int startRow) throws ProfilerException;

    /**
     * Sets the ending index of records to be 
     * used for testing the selected decision table.
     *
     * @param endRow Ending row
     * @exception ProfilerException if range cannot be set.
     */
    void setEndRow(int endRow) throws ProfilerException;

    /**
     * Sets the number of rules to be profiled using a single iteration over
     * the input data.
     *
     * @param batchSize Batch size
     */
    void setBatchSize(int batchSize);
    
    /**
     * Sets the minimum index of records to be 
     * used for testing the selected decision table.
     *
     * @param minRow Minimum row
     * @exception ProfilerException if range cannot be set.
     */
    void setMinRow(int minRow) throws ProfilerException;

    /**
     * Sets the maximum index of records to be 
     * used for testing the selected decision table.
     *
     * @param maxRow Maximum row
     * @exception ProfilerException if range cannot be set.
     */
    void setMaxRow(int maxRow) throws ProfilerException;
    
    /**
     * Sets the range of records to be used for testing the 
     * selected decision table. 
     *
     * @param startRow Starting row
     * @param endRow Ending row 
     */
    void setRange(int startRow, int endRow);
}
