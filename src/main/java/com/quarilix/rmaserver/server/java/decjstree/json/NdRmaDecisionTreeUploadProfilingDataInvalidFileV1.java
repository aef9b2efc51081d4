package com.quarilix.rmaserver.server.java.decjstree.json;

/**
 * Describes one uploaded file that was rejected. It pairs the file's name with the reason it was
 * refused.
 */
public class NdRmaDecisionTreeUploadProfilingDataInvalidFileV1 {
	/** The reason for the file being invalid. */
	private String reason;
	
	/** The name of the invalid file. */
	private String name;

	/**
	 * Creates a new instance of the
	 * NdRmaDecisionTreeUploadProfilingDataInvalidFileV1 class.
	 */
	public NdRmaDecisionTreeUploadProfilingDataInvalidFileV1() {
	}

	/**
	 * Creates a new instance of the
	 * NdRmaDecisionTreeUploadProfilingDataInvalidFileV1
	 * class with the specified values.
	 * @param reason The reason for the file being invalid.
	 * @param name The name of the invalid file.
	 */
	public NdRmaDecisionTreeUploadProfilingDataInvalidFileV1(String reason, String name) {
		// Note that the argument order is reason first and name second. Swapping them at a call
		// site still compiles, because both are strings.
		this.reason = reason;
		this.name = name;
	}
	
	/**
	 * Gets the reason for the file being invalid.
	 * @return The reason for the file being invalid.
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Sets the reason for the file being invalid.
	 * @param reason The reason for the file being invalid.
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Gets the name of the invalid file. 
	 * @return The name of the invalid file. 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the invalid file.
	 * @param name The name of the invalid file.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
