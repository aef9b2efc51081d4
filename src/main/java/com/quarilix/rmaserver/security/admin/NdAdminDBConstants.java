package com.quarilix.rmaserver.security.admin;

/**
 * Class to define row status constants. 
 *
 */
public class NdAdminDBConstants {
	
	/**
	 * Status columns in the tables. 
	 */
	public static final String ROW_STATUS_ACTIVE = "Active";
	/**
	 * Must match the status codes in NdAdminConstants, which use the same strings.
	 */
	public static final String ROW_STATUS_DELETED = "Deleted";
	
	/**
	 * String equivalent of 1 (true). 
	 */
	public static final String ROLE_MUTABLE_FLAG_TRUE = "1";
	/**
	 * Flag columns hold the text "1" for true, so compare as strings, not as numbers or booleans.
	 */
	public static final String ROLE_DISPLAY_FLAG_TRUE = "1";
	
	/**
	 * Default permission name. 
	 */
	public static final String DEFAULT_PERMISSION_NAME = "default";
	
	/**
	 * Default application name
	 */
	public static final String DEFAULT_APPLICATION_NAME ="LCM";

}
