/*
 * Holds the string fields that describe one navigation target: the location and sub-location,
 * their instance versions, open mode, whether the sub-part is stored separately, target type and
 * filter. The constructor fills eight of them through initialize. Setters later let a caller
 * replace openMode and filterObject and supply viewId and sectionName. The other fields cannot be
 * changed once the object is built.
 */
package com.quarilix.rmaserver.handlers.navigation;

public class NdNavigationHistoryObject {
	
	/**
	 * Every field starts as null and stays null unless the constructor or a setter supplies a
	 * value.
	 */
	String targetLocation    = null;
	String subLocation       = null;
	String instanceVersion   = null;
	String subInstanceVersion= null;
	String openMode          = null;
	String subIsStoredSeparately = null;
	String targetType        = null;
	String filterObject      = null;
	String viewId            = null;
	/**
	 * viewId and sectionName are not constructor arguments, so they stay null until their setters
	 * are called.
	 */
	String sectionName       = null;
	
	/**
	 * Arguments are stored as given, with no checks, so null or empty values pass straight through
	 * to the getters.
	 */
	public NdNavigationHistoryObject(String targetLocation, 
                                     String subLocation, 
			                         String instanceVersion, 
			                         String subInstanceVersion,
			                         String openMode,
			                         String subIsStoredSeparately,
			                         String targetType,
		                             String filterObject) {
		initialize(targetLocation, 
                   subLocation, 
		           instanceVersion, 
		           subInstanceVersion,
		           openMode,
		           subIsStoredSeparately,
                   targetType,
                   filterObject);
	}
	
	private void initialize(String targetLocation, 
			                String subLocation, 
			                String instanceVersion, 
			                String subInstanceVersion,
			                String openMode,
			                String subIsStoredSeparately,
			                String targetType,
			                String filterObject) {
		this.targetLocation      = targetLocation;
		this.subLocation         = subLocation;
		this.instanceVersion     = instanceVersion;
		this.subInstanceVersion  = subInstanceVersion;
		this.openMode            = openMode;
	    this.subIsStoredSeparately = subIsStoredSeparately;
	    this.targetType          = targetType;
		this.filterObject        = filterObject;
	}
	
	public String getTargetLocation() {
		return targetLocation;
	}
	
	public String getSubLocation() {
		return subLocation;
	}
	
	public String getInstanceVersion() {
		return instanceVersion;
	}
	
	public String getSubInstanceVersion() {
		return subInstanceVersion;
	}
	
	public String getOpenMode() {
		return openMode;
	}
	
	
	/**
	 * One of only two constructor-set fields that can be replaced after construction; the other is
	 * filterObject.
	 */
	public void setOpenMode(String openMode) {
		this.openMode = openMode;
	}
	public String getSubIsStoredSeparately() {
		return subIsStoredSeparately;
	}
	public String getTargetType() {
		return targetType;
	}
	
	public String getFilterObject() {
		return filterObject;
	}
	
	public void setFilterObject(String filterObject) {
		this.filterObject = filterObject;
	}
	
	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}
	
	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
}
