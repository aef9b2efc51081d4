/*
 * Mutable record of one instance's version: project name, path and version are set at
 * construction, while type, display name and GUID are filled in later through setters. The copier
 * builds one through NdRmaAdbSupport.prepareInstanceVersionInfo and passes it on for logging.
 */
package com.quarilix.rmaserver.handlers.release;

public class NdRmaAdbInstanceVersionInfo {
	private String projectName;
	private String path;
	private String type;
	private String displayName;
	private String guid;
	private String version;

	/**
	 * type, displayName and guid stay null until their setters are called.
	 */
	public NdRmaAdbInstanceVersionInfo(String projectName, String path, String version) {
		this.projectName = projectName;
		this.path = path;
		this.version = version;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
