package com.quarilix.rmaserver.handlers;

import java.util.Vector;

/**
 * Mutable holder for one project entry: display name, location, type and exclusion list.
 */
public class NdProjectInfo {
	
	private String displayName = null;
	private String location = null;
	private String projectType = null;
	/**
	 * Untyped Vector; the list passed in is stored as given, so changes the caller makes later are
	 * seen here.
	 */
	private Vector exclusionList = null;
	
	public NdProjectInfo() {
	}
	
	public NdProjectInfo(String displayName, String location, 
			String projectType, Vector exclusionList) {
		this.displayName = displayName;
		this.location = location;
		this.projectType = projectType;
		this.exclusionList = exclusionList;
	}
	
	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName The displayName to set.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @return Returns the location.
	 */
	public String getLocation() {
		return location;
	}
	/**
	 * @param location The location to set.
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	/**
	 * @return Returns the projectType.
	 */
	public String getProjectType() {
		return projectType;
	}
	/**
	 * @param projectType The projectType to set.
	 */
	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}
	/**
	 * @return Returns the exclusionList.
	 */
	public Vector getExclusionList() {
		return exclusionList;
	}
	/**
	 * @param exclusionList The exclusionList to set.
	 */
	public void setExclusionList(Vector exclusionList) {
		this.exclusionList = exclusionList;
	}
	
}
