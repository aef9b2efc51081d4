/*
 * Collects the shared string constants of the admin security code: bean names, keys for admin data
 * elements, role and permission-set names, feature codes, user status codes, report types and
 * fully qualified authorization manager class names. The class has no methods and no mutable
 * state. Each field is a public static final String set from a literal, so Java copies its value
 * into every class that reads it at compile time. After changing a value, recompile those classes
 * too, or they keep the old text.
 */
package com.quarilix.rmaserver.security.admin;

public class NdAdminConstants
{  
	/**
	 * Bean names. 
	 * 
	 */
	  public static final String JSON_DATA_ELEMENT = "json-data";
	  public static final String DATA_ELEMENT = "data";
	  public static final String BEAN_NAME_AUTHENTICATION_MANAGER = "authenticationManager";
	  public static final String BEAN_NAME_AUDIT_LOG_DAO      = "auditLogDaoBean";
	  public static final String BEAN_NAME_AUTHORIZATION_DAO      = "authorizationDaoBean";
	  public static final String BEAN_NAME_LCM_DAO          = "lcmDaoBean";
	  public static final String BEAN_NAME_DECISIONMODELER_PROJECT_LCM_DAO = "dmProjectLCMDaoBean";
	  public static final String BEAN_NAME_USER_FAVORITES_DAO = "userFavoritesDaoBean";
	  public static final String BEAN_NAME_SEED_DATA_DAO    = "seedDataDaoBean";
	  public static final String BEAN_NAME_SESSION_FACTORY  = "mySessionFactoryWrapper";
	  public static final String BEAN_NAME_JDBC_PROPERTIES = "jdbcProperties";
	  
	  /**
	   * Key of the user object. 
	   */
	  public static final String RMA_USER_OBJECT = "userObject";
	  public static final String RMA_LCM_OPERATIONS = "rmaLCMOperations";
	  
	  /**
	   * Admin related data element keys.
	   */
	  public static final String ADMIN_PERMISSION_SET_NAME = "permissionSetName";
	  public static final String ADMIN_STATUS = "status";
	  /**
	   * The status values are lowercase words, and String.equals is case-sensitive, so text such
	   * as "Success" would not match ADMIN_STATUS_SUCCESS.
	   */
	  public static final String ADMIN_STATUS_SUCCESS = "success";
	  public static final String ADMIN_STATUS_FAILURE = "failure";
	  public static final String ADMIN_ROLE_PERMSET_MAP="rolePermSetMap";
	  public static final String ADMIN_USER_DETAIL="userdetail";
	  public static final String ADMIN_GROUPS_ALL="allgroups";
	  public static final String ADMIN_ROLES_ALL="allRoles";
	  public static final String ADMIN_LOG_TYPES_ALL="allLogTypes";
	  public static final String ADMIN_LOG_SUB_TYPES="logSubTypes";
	  public static final String SEARCH_RESULTS_ALL = "allSearchResults";
	  public static final String SEARCH_RESULTS_COUNT = "totalResultsCount";
	  public static final String SEARCH_CRITERIA = "searchCriteria";
	  public static final String DEFAULT_ADMIN_USER_NAME="admin";
	  public static final String ADMIN_NEXT_LCM_STATES="nextLCMStates";
	  public static final String ADMIN_AFFECTED_INSTANCES="affectedInstances";
	  public static final String ADMIN_ALL_LCM_STATE_NAMES = "allLCMStateNames";
	  public static final String ADMIN_ALL_PROJECTS = "allProjects";
	  public static final String ADMIN_NO_OF_INSTANCES = "noOfInstances";

	
	  /**
	   * Role related strings. 
	   */
	  public static final String ROLE_OPERATION_ID = "operationId";
      public static final String ROLE_OPERATION_NAME = "operationName";
      public static final String ROLE_OPERATION_DISPLAY_NAME = "operationDisplayName";
      public static final String ROLE_RESOURCE_ID = "resourceId";
      public static final String ROLE_REPOSITORY_NAME = "repositoryName";
      public static final String ROLE_PROJECT_NAME = "projectName";
      public static final String ROLE_PROJECT_LOCATION = "projectLocation";
      public static final String ROLE_RESOURCE_PATH = "resourcePath";
      public static final String ROLE_DISPLAY_PATH = "displayPath";
      /**
       * These keys must keep their exact spelling, since a string key matches only on equal text.
       */
      public static final String ROLE_SECRTY_RESOURCE="secrtyResource";
      public static final String ROLE_SECRTY_OPERATION="secrtyOperation";
		  public static final String ROLE_SECRTY_PERMISSIONS="secrtyPermissions";
		  
		  public static final String ROLE_ROLE_ID="permissionSetId";
		  /**
		   * ROLE_ROLE_NAME holds the same text as ADMIN_PERMISSION_SET_NAME, so either constant
		   * used as a map key reads and writes the same entry.
		   */
		  public static final String ROLE_ROLE_NAME="permissionSetName";
		  public static final String ROLE_ROLE_DESC="description";
		  public static final String ROLE_OPERATIONS="operations";
		  public static final String ROLE_ROLE="role";
      
      public static final String MESSAGE_KEY="message_key";
      
      /**
       * The separator is two characters long. Colon is not a regular-expression metacharacter, so
       * passing this value to String.split splits on the literal "::".
       */
      public static final String ROLE_STRING_SEPARATOR = "::";
  
      public static final String ROLE_BLAZEADMIN ="BlazeAdmin";
    
      public static final String ROLE_RMAADMIN ="RmaAdmin";
      public static final String ROLE_MANAGER  ="Approver";
      /**
       * ROLE_MANAGER and ROLE_APPROVER hold the same text, so a check against either one matches
       * the same role name.
       */
      public static final String ROLE_APPROVER ="Approver";
      public static final String ROLE_RELEASEMANAGER="ReleaseManager";
     
      public static final String ROLE_AUTHOR ="Author";
      public static final String ROLE_SECURITY ="Security";
      public static final String ROLE_WORKSPACE_ADMINISTRATOR ="WorkSpaceAdministrator";
      public static final String ROLE_READONLY ="ReadOnly";
      public static final String ROLE_AUDITOR ="Auditor";
  
      /*
       * Features and permissions strings.
       */
      public static final String FEATURE_USER_ADMIN = "USER_ADMIN";
      public static final String FEATURE_DEPLOYMENT = "DEPLOYMENT";
      public static final String FEATURE_AUDIT_REPORTS = "AUDIT_REPORTS";
      public static final String FEATURE_ADMIN_AUDIT_REPORTS = "ADMIN_AUDIT_REPORTS";
      public static final String FEATURE_BREAK_LOCK = "BREAK_LOCK";
      public static final String FEATURE_EDIT_USERS = "EDIT_USERS";
      public static final String FEATURE_EDIT_PERMISSIONS = "EDIT_PERMISSIONS";
      public static final String FEATURE_MANAGE_LCM = "MANAGE_LCM";
      
      public static final String FEATURE_ID_KEY = "featureId";
      public static final String FEATURE_NAME_KEY = "featureName";
      
      public static final String PERMISSION_DEFAULT_FULL_ACCESS = "Default_FullAccess";
      public static final String PERMISSION_DEFAULT_READONLY = "Default_ReadOnlyAccess";
      public static final String PERMISSION_DEFAULT_NO_ACCESS = "Default_NoAccess";
      
      /**
       * ACTIVE_USER_CODE and DELETED_USER_CODE carry the same text as
       * NdAdminDBConstants.ROW_STATUS_ACTIVE and ROW_STATUS_DELETED, so equals comparisons between
       * them succeed. INACTIVE_USER_CODE has no row-status counterpart there.
       */
      public static final String ACTIVE_USER_CODE = "Active";
      public static final String DELETED_USER_CODE = "Deleted";
      public static final String INACTIVE_USER_CODE = "Inactive";
      
      /**
       * The value of REPORT_LCM is "WORKFLOW", not "LCM", so compare against the constant rather
       * than against its name.
       */
      public static final String REPORT_LCM = "WORKFLOW";
      public static final String REPORT_VERSIONING = "VERSIONING";
      
      /**
       * DMP - DM Project related roles in LCM Context are defined here. 
       */
      public static final String DMP_ROLE_OWNER = "DMPOwner";
      public static final String DMP_ROLE_AUTHOR = "DMPAuthor";
      
      /**
       * These are fully qualified class names, the form Class.forName accepts. The compiler does
       * not check them, so renaming or moving those classes requires updating these strings by
       * hand.
       */
      public static final String DM_AUTHORIZATION_MANAGER = "com.quarilix.rmaserver.security.admin.auth.NdDMAuthorizationManager";
      public static final String BKM_AUTHORIZATION_MANAGER = "com.quarilix.rmaserver.security.admin.auth.NdBKMAuthorizationManager";
      public static final String DM_DB_AUTHORIZATION_MANAGER = "com.quarilix.rmaserver.security.admin.auth.NdDefaultAuthorizationManager";
}
