package com.quarilix.rmaserver.server.java.decjstree.json;

/**
 * Collects the outcome of a profiling-data upload: the accepted files, the rejected files, empty
 * ZIP archives, and drive resources that could not be used. The context id ties this upload to
 * later requests.
 */
public class NdRmaDecisionTreeUploadProfilingDataResponseV1 {
	/** The context id. */
	private int contextId;
	
	/** The objects that represent the valid files. */
	private NdRmaDecisionTreeUploadProfilingDataValidFileV1[] files;
	
	/** The names of ZIP files that have no entries. */
	private String[] zipFilesWithNoEntries;

	/** The objects that represent the invalid files. */
	private NdRmaDecisionTreeUploadProfilingDataInvalidFileV1[] invalidFiles;

	/** The names of the invalid drive resources. */
	private String[] invalidFicoDriveResources;

	/**
	 * Creates a new instance of the NdRmaDecisionTreeUploadProfilingDataResponseV1 class.
	 */
	public NdRmaDecisionTreeUploadProfilingDataResponseV1() {
	}

	/**
	 * Creates a new instance of the NdRmaDecisionTreeUploadProfilingDataResponseV1 class with
	 * the specified values.
	 * @param contextId The context id.
	 * @param files The objects that represent the valid files.
	 * @param zipFilesWithNoEntries The names of ZIP files that have no entries.  
	 * @param invalidFiles The objects that represent the invalid files.
	 * @param invalidFicoDriveResources The names of the invalid drive resources.
	 */
	public NdRmaDecisionTreeUploadProfilingDataResponseV1(int contextId, NdRmaDecisionTreeUploadProfilingDataValidFileV1[] files, 
			String[] zipFilesWithNoEntries, NdRmaDecisionTreeUploadProfilingDataInvalidFileV1[] invalidFiles, 
			String[] invalidFicoDriveResources) {
		// The arrays are kept by reference, not copied, so later changes to the caller's arrays
		// show up here. Any of them may be null.
		this.contextId = contextId;
		this.files = files;
		this.zipFilesWithNoEntries = zipFilesWithNoEntries;
		this.invalidFiles = invalidFiles;
		this.invalidFicoDriveResources = invalidFicoDriveResources;
	}
	
	/**
	 * Gets the context id.
	 * @return The context id.
	 */
	public int getContextId() {
		// The context id is an int, so it defaults to 0 when this object is built with the
		// no-argument constructor.
		return contextId;
	}

	/**
	 * Sets the context id.
	 * @param contextId The context id.
	 */
	public void setContextId(int contextId) {
		this.contextId = contextId;
	}

	/**
	 * Gets the objects that represent the valid files.
	 * @return The objects that represent the valid files.
	 */
	public NdRmaDecisionTreeUploadProfilingDataValidFileV1[] getFiles() {
		// The stored array itself is returned, so changes made by the caller affect this response.
		return files;
	}

	/**
	 * Sets the objects that represent the valid files.
	 * @param files The objects that represent the valid files.
	 */
	public void setFiles(NdRmaDecisionTreeUploadProfilingDataValidFileV1[] files) {
		this.files = files;
	}

	/**
	 * Gets the names of ZIP files that have no entries.
	 * @return The names of ZIP files that have no entries.
	 */
	public String[] getZipFilesWithNoEntries() {
		return zipFilesWithNoEntries;
	}

	/**
	 * Sets the names of ZIP files that have no entries.
	 * @param zipFilesWithNoEntries The names of ZIP files that have no entries.
	 */
	public void setZipFilesWithNoEntries(String[] zipFilesWithNoEntries) {
		this.zipFilesWithNoEntries = zipFilesWithNoEntries;
	}

	/**
	 * Gets the objects that represent the invalid files.
	 * @return The objects that represent the invalid files.
	 */
	public NdRmaDecisionTreeUploadProfilingDataInvalidFileV1[] getInvalidFiles() {
		return invalidFiles;
	}
	
	/**
	 * Sets the objects that represent the invalid files.
	 * @param invalidFiles The objects that represent the invalid files.
	 */
	public void setInvalidFiles(
			NdRmaDecisionTreeUploadProfilingDataInvalidFileV1[] invalidFiles) {
		this.invalidFiles = invalidFiles;
	}

	/**
	 * Gets the names of the invalid drive resources.
	 * @return The names of the invalid drive resources.
	 */
	public String[] getInvalidFicoDriveResources() {
		return invalidFicoDriveResources;
	}
	
	/**
	 * Sets the names of the invalid drive resources.
	 * @param invalidFicoDriveResources The names of the invalid drive resources.
	 */
	public void setInvalidFicoDriveResources(String[] invalidFicoDriveResources) {
		this.invalidFicoDriveResources = invalidFicoDriveResources;
	}
}
