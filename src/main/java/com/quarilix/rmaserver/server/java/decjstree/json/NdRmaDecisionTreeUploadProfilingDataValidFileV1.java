package com.quarilix.rmaserver.server.java.decjstree.json;

/**
 * Describes one accepted profiling file. For a ZIP upload, zipEntryName names the entry inside the
 * archive that the content came from.
 */
public class NdRmaDecisionTreeUploadProfilingDataValidFileV1 {
	/** The name of the file. */
	private String filename;
	
	/** The zip file entry name. */
	private String zipEntryName;

	/** The status of the profiling file. */
	private String status;
	
	/** The message. */
	private String message;

	/** The CSV content. */
	private String content;

	/**
	 * Creates a new instance of the NdRmaDecisionTreeUploadProfilingDataValidFileV1 class.
	 */
	public NdRmaDecisionTreeUploadProfilingDataValidFileV1() {
	}

	/**
	 * Creates a new instance of the NdRmaDecisionTreeUploadProfilingDataValidFileV1
	 * class with the specified values.
	 * @param filename The name of the file.
	 * @param zipEntryName The zip file entry name.
	 * @param status The status of the profiling file.
	 * @param message The message.
	 * @param csv The CSV content.
	 */
	public NdRmaDecisionTreeUploadProfilingDataValidFileV1(String filename, String zipEntryName,
			String status, String message, String csv) {
		this.filename = filename;
		this.zipEntryName = zipEntryName;
		this.status = status;
		this.message = message;
		// The csv parameter is stored in the content field, so the JSON property is named content,
		// not csv.
		this.content = csv;
	}
	
	/**
	 * Gets the name of the file.
	 * @return The name of the file.
	 */
	public String getFilename() {
		return filename;
	}
	
	/**
	 * Sets the name of the file.
	 * @param filename The name of the file.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Gets the zip file entry name.
	 * @return The zip file entry name.
	 */
	public String getZipEntryName() {
		return zipEntryName;
	}

	/**
	 * Sets the zip file entry name.
	 * @param zipEntryName The zip file entry name.
	 */
	public void setZipEntryName(String zipEntryName) {
		this.zipEntryName = zipEntryName;
	}
	
	/**
	 * Gets the status of the profiling file.
	 * @return The status of the profiling file.
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * Sets the status of the profiling file.
	 * @param status The status of the profiling file.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Gets the message.
	 * @return The message.
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Sets the message. 
	 * @param message The message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Gets the CSV content.
	 * @return The CSV content.
	 */
	public String getContent() {
		return content;
	}
	
	/**
	 * Sets the CSV content. 
	 * @param csv The CSV content.
	 */
	public void setContent(String csv) {
		// The setter stores into content, which keeps the JSON property name matching the getter.
		this.content = csv;
	}
}
