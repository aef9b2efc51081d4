package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.util.data.NdDataSet;

/**
 * Records from this set are read by attribute position. bindHeaders decides which column each
 * position reads, so it has to run before any record is read.
 */
public interface ProfileDataSet extends NdDataSet
{
    /**
     * Method to return the name of the header fields in the dataset
     * @return an array of Strings containing the name of the header fields.
     * Can return a null or empty if the dataset does not have any header fields
     */
    public String[] getHeaderNames();

    /**
     * Method to validate the dataset and check that it has enough columns
     * @param totalConditions number of conditions in the source DT
     * @throws DataGenerationException if the validation fails. Will contain cause of the error encountered.
     */
    public void validateRowCount(int totalConditions) throws DataGenerationException;

    /**
     * Method to set the exceptions (if any) for this data set
     * @param exceptions array of exception
     */
    public void setExceptions(Exception[] exceptions);

    /**
     * Method to get the exceptions (if any)
     * @return array of exceptions
     */
    public Exception[] getExceptions();

	/**
	 * binds the required headers to the columns of the data set
	 */
	public void bindHeaders(String[] requiredHeaders) throws DataGenerationException;
}
