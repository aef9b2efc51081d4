/*
 * Holds shared string names for the project configuration XML (file, elements, attributes, XPath
 * expressions), the context attributes, and the publish connection files. Two location constants
 * are chosen during class initialization by
 * NdDotNETLib.isDotNETSupportEnabledForceInitialization(); since they are static final, that
 * choice is fixed once the class is loaded.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.objects.dotnet.NdDotNETLib;

public class NdProjectConfigurationConstants {
	
	// Context Attribute Names
	public static final String CONTEXT_ATTR_PROJECT_LIST = "contextAttrProjectList";

	/**
	 * Names of context attributes holding the parsed project list and the configuration's
	 * last-modified value.
	 */
	public static final String CONTEXT_ATTR_PROJECT_CONF_LAST_MODIFIED = "contextAttrProjectConfigLastModified";
	
	/**
	 * With .NET support this is "/bin/rma-config/"; otherwise "/rma/WEB-INF/rma-config/".
	 */
	public static final String PROJECT_CONFIGURATION_FILE_PATH = NdDotNETLib.isDotNETSupportEnabledForceInitialization() ? "/bin/rma-config/" : "/rma/WEB-INF/rma-config/";
	
	public static final String PROJECT_CONFIGURATION_FILE_PATH_FOR_WEB_PROJECT = "/WebContent/WEB-INF/rma-config/";

	public static final String PROJECT_CONFIGURATION_FILE = "ProjectConfiguration.xml";

	// Element Names
	public static final String PROJECT_CONF_ELEM = "project-configuration";

	public static final String PROJECT_ELEM = "project";
	
	public static final String EXCLUSIONS_ELEM = "exclusions";
	
	public static final String EXCLUSION_ELEM = "exclusion";
	
	// Attribute Names
	public static final String PROJECT_DISP_NAME_ATTR = "display-name";

	public static final String PROJECT_LOCATION_ATTR = "location";

	public static final String PROJECT_TYPE_ATTR = "type";
	
	public static final String PROJECT_LAST_MODIFIED = "lastModified";
	
	public static final String PROJECT_DESCRIPTION = "description";

	public static final String PROJECT_IS_VALID = "isValid";
	
	public static final String PROJECT_IS_NEW = "isNew";
	
	public static final String PROJECT_IS_RMA_CREATED = "isRmaCreated";

	public static final String PROJECT_IS_UPTODATE = "isUpToDate";
	
	public static final String PROJECT_IS_UPDATE_NEEDED = "isUpdateNeeded";

	public static final String PROJECT_IS_LCM_PUBLISHED = "lcmState";

	public static final String PROJECT_PENDING_APPROVALS = "pendingApprovals";

	public static final String PROJECT_IS_COMPOSITE_BKM = "isCompositeBKM";

	// XPATH constants
	public static final String PROJECT_CONF_ELEM_PATH = "/" + PROJECT_CONF_ELEM;
	
	/**
	 * Resolves to "/project-configuration/project".
	 */
	public static final String PROJECT_ELEM_PATH = PROJECT_CONF_ELEM_PATH + "/" + PROJECT_ELEM;
	
	/**
	 * Has no leading slash ("exclusions/exclusion"), so in XPath it is evaluated relative to a
	 * context node.
	 */
	public static final String EXCLUSION_ELEM_PATH = EXCLUSIONS_ELEM + "/" + EXCLUSION_ELEM;
	
	/**
	 * Resolves to the absolute path "/project-configuration/exclusions/exclusion".
	 */
	public static final String PROJECT_EXCLUSION_PATH = PROJECT_CONF_ELEM_PATH + "/" + EXCLUSION_ELEM_PATH;
	
	// Type Attribute Values
	public static final String PROJECT_CONFIG_ELEMENT_TYPE_VALUE = "RMA";
	
	// Publish Connection File Names
	public static final String PRODUCTION_PUBLISH_CONNECTION_FILE_NAME = "prod_publish.connection";
	 
	public static final String TEST_PUBLISH_CONNECTION_FILE_NAME = "test_publish.connection";

	// Publish Connection File Locations
	public static final String PUBLISH_CONNECTION_LOCATION = NdDotNETLib.isDotNETSupportEnabledForceInitialization() ? "/connections/" : "/rma/connections/";

	/**
	 * Always "/connections/", the same value as the .NET branch above.
	 */
	public static final String PUBLISH_CONNECTION_LOCATION_ECLIPSE_PROJECT = "/connections/";


}
