package com.quarilix.rmaserver.server.java.decjstree.json;

/**
 * Holds the result of validating one profiling file. The data field holds the parsed rows;
 * totalRecordCount is given separately and is not derived from data.length.
 */
public class NdRmaDecisionTreeValidateProfilingDataResponseV1 {
	/** The status. */
	private String status;
	
	/** The array of messages. */
	private String[] messages;
	
	/** The array of data rows. */
	private String[][] data;
	
	/** The file name. */
	private String fileName;
	
	/** The total number of records. */
	private int totalRecordCount;

	/**
	 * Creates a new instance of the NdRmaDecisionTreeValidateProfilingDataResponseV1 class.
	 */
	public NdRmaDecisionTreeValidateProfilingDataResponseV1() {
	}

	/**
	 * Creates a new instance of the NdRmaDecisionTreeValidateProfilingDataResponseV1 
	 * class with the specified values.
	 * @param status The status.
	 * @param messages The array of messages.
	 * @param data The array of data rows.
	 * @param fileName The file name.
	 * @param totalRecordCount The total number of records.
	 */
	public NdRmaDecisionTreeValidateProfilingDataResponseV1(String status, String[] messages, String[][] data, String fileName, int totalRecordCount) {
		this.status = status;
		this.messages = messages;
		// Each inner array of data is one row. The arrays are stored as given, without copies, and
		// rows may differ in length.
		this.data = data;
		this.fileName = fileName;
		this.totalRecordCount = totalRecordCount;
	}

	/**
	 * Gets the status.
	 * @return The status.
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * Sets the status.
	 * @param status The status.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Gets the array of messages.
	 * @return The array of messages.
	 */
	public String[] getMessages() {
		return messages;
	}
	
	/**
	 * Sets the array of messages.
	 * @param messages The array of messages.
	 */
	public void setMessages(String[] messages) {
		this.messages = messages;
	}
	
	/**
	 * Gets the array of data rows.
	 * @return The array of data rows.
	 */
	public String[][] getData() {
		return data;
	}

	/**
	 * Sets the array of data rows.
	 * @param data The array of data rows.
	 */
	public void setData(String[][] data) {
		this.data = data;
	}
	
	/**
	 * Gets the file name.
	 * @return The file name.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the file name.
	 * @param fileName The file name to set. 
	 */
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	/**
	 * This count is whatever the caller supplied; nothing here checks it against data. It is 0
	 * when the object is built with the no-argument constructor.
	 */
	public int getTotalRecordCount() {
		return totalRecordCount;
	}

	public void setTotalRecordCount(int totalRecordCount) {
		this.totalRecordCount = totalRecordCount;
	}
}
