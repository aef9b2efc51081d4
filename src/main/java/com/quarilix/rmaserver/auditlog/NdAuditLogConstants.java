/*
 * Central table of names and codes used by the audit-log code: literal keys for the logger bean,
 * request parameters, data elements and attributes, then display labels and numeric log type and
 * sub-type codes. The literal Strings are compile-time constants, so javac copies them into every
 * class that uses them, and changing one means rebuilding those classes too. The labels are
 * fetched from NdStrings.getString once, when the class is first initialized, and stay fixed
 * afterwards. The Long codes are boxed objects and are to be compared with equals.
 */
package com.quarilix.rmaserver.auditlog;

public class NdAuditLogConstants {

	/**
	 * Bean name that NdAuditLogFactory passes to NdApplicationContextProvider.getBean; it must
	 * match the name under which the NdIAuditLogger implementation is registered.
	 */
	public static final String AUDIT_LOGGER = "auditLogger";

	public static final String ACTION_ID = "audit_log";

	/**
	 * Request parameter whose value selects the command to run; the two values below are matched
	 * as exact text, so their spelling must stay exactly as written wherever they are sent or
	 * compared.
	 */
	public static final String REQUEST_PARAMETER_COMMAND_NAME = "commandName";
	public static final String AUDIT_LOG_WRITE_LOGIN_LOG = "writeLogingLog";
	public static final String AUDIT_LOG_WRITE_LOGOUT_LOG = "writeLogoutLog";

	public static final String JSON_DATA_ELEMENT = "json-data";
	public static final String DATA_ELEMENT = "data";
	public static final String VERSION_INFO_ENTRIES_ELEMENT = "versionInfoEntries";
	public static final String VERSION_INFO_ENTRY_ELEMENT = "versionInfo";

	public static final String RMA_USER_OBJECT = "userObject";

	public static final String LCM_PROCESS_ID_ATTR = "lcmProcessId";
	public static final String IS_VERSIONING_AUTHORIZED_ATTR = "isVersioningAuthorized";
	public static final String LCM_PROCESS_STATE_ID_ATTR = "processStateId";
	public static final String LCM_IS_UPTO_DATE_ATTR = "isUptoDate";

	// AUDIT_LOG
	public static final String AUDIT_LOG_STATUS_ID_JSON_KEY = "AUDIT_LOGProcessStatusId";
	public static final String AUDIT_LOG_AUTHOR_CHANGES_AVAILABLE = "authorChangesAvailable";
	public static final String AUDIT_LOG_OPTIONS_JSON_KEY = "AUDIT_LOGOptions";
	public static final String AUDIT_LOG_USERNAME_JSON_KEY = "userName";
	public static final String AUDIT_LOG_LAST_MODIFIED_DATE_JSON_KEY = "lastModifiedDate";
	public static final String AUDIT_LOG_LOCK_STATUS = "AUDIT_LOGLockStatus";
	public static final String AUDIT_LOG_COMMENTS_JSON_KEY = "comments";
	/**
	 * These command names carry the literal AUDIT_LOG inside the text, as in checkAUDIT_LOGLock,
	 * so refer to them through these constants rather than retyping the strings.
	 */
	public static final String GET_AUDIT_LOG_STATE_COMMAND = "getAUDIT_LOGStates";
	public static final String CHECK_AUDIT_LOG_LOCK_COMMAND = "checkAUDIT_LOGLock";
	public static final String GET_ALL_AUDIT_LOG_STATES_COMMAND = "getAllAUDIT_LOGStates";
	public static final String CHANGE_AUDIT_LOG_STATE_COMMAND = "changeAUDIT_LOGState";

	/**
	 * Unlike the AUDIT_ATTR names that follow, this key is a plain literal, so it is inlined at
	 * compile time rather than looked up.
	 */
	public static final String AUDIT_ATTR_RELEASE_ACTION_ID = "release_action_id";

	public static final String EMPTY_STRING = "";

	/**
	 * From here on each label is fetched through NdStrings.getString while the class initializes,
	 * in declaration order; an exception from any lookup would surface as
	 * ExceptionInInitializerError, and later accesses to the class would then fail with
	 * NoClassDefFoundError.
	 */
	public static final String AUDIT_ATTR_WORKSPACE_NAME = NdStrings.getString("Workspace_Name");
	public static final String AUDIT_ATTR_WORKSPACE_DESCRIPTION = NdStrings.getString("Workspace_Description");

	public static final String AUDIT_ATTR_STATUS_CREATED = NdStrings.getString("Status_Created");
	public static final String AUDIT_ATTR_STATUS_UPDATED = NdStrings.getString("Status_Updated");
	public static final String AUDIT_ATTR_STATUS_ADDED = NdStrings.getString("Status_Added");
	public static final String AUDIT_ATTR_STATUS_REMOVED = NdStrings.getString("Status_Removed");
	public static final String AUDIT_ATTR_STATUS_DELETED = NdStrings.getString("Status_Deleted");

	public static final String AUDIT_ATTR_ENTRY_POINT_NAME = NdStrings.getString("EntryPoint_Name");

	public static final String AUDIT_ATTR_PROJECT_NAME = NdStrings.getString("Project_Name");
	public static final String AUDIT_ATTR_PROJECT_DESCRIPTION = NdStrings.getString("Project_Description");
	public static final String AUDIT_ATTR_REPOSITORY_NAME = NdStrings.getString("Repository_Name");
	public static final String AUDIT_ATTR_PROJECT_IMPORT = NdStrings.getString("ProjectImport");
	public static final String AUDIT_ATTR_DOWNLOAD_TYPE = NdStrings.getString("Download_Type");

	// Administration
	public static final String AUDIT_ATTR_USER_ROLE_CREATE = NdStrings.getString("User_Role_Create");
	public static final String AUDIT_ATTR_USER_ROLE_DELETE = NdStrings.getString("User_Role_Delete");
	public static final String AUDIT_ATTR_USER_ROLE_CHANGE = NdStrings.getString("User_Role_Change");
	public static final String AUDIT_ATTR_USER_PERMISSION_CREATE = NdStrings.getString("User_Permission_Create");
	public static final String AUDIT_ATTR_USER_PERMISSION_DELETE = NdStrings.getString("User_Permission_Delete");
	public static final String AUDIT_ATTR_USER_PERMISSION_CHANGE = NdStrings.getString("User_Permission_Change");

	public static final String WORKSPACE = NdStrings.getString("Workspace");
	public static final String REPOSITORY = NdStrings.getString("Repository");

	public static final String AUDIT_ATTR_PROJECT_CONFIGURED = NdStrings.getString("Status_Configured");
	public static final String AUDIT_ATTR_PROJECT_STAGED = NdStrings.getString("Status_Staged");
	public static final String AUDIT_ATTR_PROJECT_UNSTAGED = NdStrings.getString("Status_Unstaged");
	public static final String AUDIT_ATTR_PROJECT_APPROVED = NdStrings.getString("Status_Approved");
	public static final String AUDIT_ATTR_PROJECT_REJECTED = NdStrings.getString("Status_Rejected");
	public static final String AUDIT_ATTR_PROJECT_DEPLOYED = NdStrings.getString("Status_Deployed");

	public static final String AUDIT_ATTR_INSTANCE_NAME = NdStrings.getString("Instance_Name");
	public static final String AUDIT_ATTR_INSTANCE_PATH = NdStrings.getString("Instance_Path");
	public static final String AUDIT_ATTR_FOLDER_NAME = NdStrings.getString("Folder_Name");
	public static final String AUDIT_ATTR_FOLDER_PATH = NdStrings.getString("Folder_Path");
	public static final String AUDIT_ATTR_PROJECT_PATH = NdStrings.getString("Project_Path");
	public static final String AUDIT_ATTR_VERSION = NdStrings.getString("Version");
	public static final String AUDIT_ATTR_IS_SUBINSTANCE = NdStrings.getString("IsSubinstance");
	public static final String AUDIT_LOG_STATE_SUCCESS = NdStrings.getString("Success");
	public static final String AUDIT_LOG_STATE_FAILURE = NdStrings.getString("Failure");
	public static final String AUDIT_ATTR_IS_DELETED = NdStrings.getString("IsDeleted");
	public static final String AUDIT_ATTR_OLD_VERSION = NdStrings.getString("OldVersion");
	public static final String AUDIT_ATTR_CURRENT_VERSION = NdStrings.getString("CurrentVersion");
	public static final String AUDIT_ATTR_LCM_PROCESS_STATE = NdStrings.getString("ProcessState");
	public static final String AUDIT_ATTR_LCM_PROCESS_CREATED = NdStrings.getString("CREATED");
	public static final String AUDIT_ATTR_RELEASE_LABEL = NdStrings.getString("release_label");
	public static final String AUDIT_ATTR_SOURCE_REPOSITORY = NdStrings.getString("src_repository");
	public static final String AUDIT_ATTR_SRC_PROJECT_LOCATION = NdStrings.getString("src_project_location");
	public static final String AUDIT_ATTR_COMMENTS = NdStrings.getString("comments");
	public static final String AUDIT_ATTR_TARGET_PROJECT_LOCATION = NdStrings.getString("target_project_location");
	public static final String AUDIT_ATTR_TARGET_REPOSITORY = NdStrings.getString("target_repository");
	public static final String AUDIT_ATTR_REPOSITORY_TYPE = NdStrings.getString("repository_type");
	public static final String AUDIT_ATTR_REASON_FOR_FAILURE = NdStrings.getString("reason_for_failure");
	public static final String AUDIT_ATTR_REPOSITORY_LOCATION = NdStrings.getString("repository_location");
	public static final String AUDIT_ATTR_ERROR_EXCEPTION_MSG = NdStrings.getString("Error_Exception");

	public static final String AUDIT_ATTR_ADB_FILE_NAME = NdStrings.getString("adb_file_name");
	public static final String AUDIT_ATTR_ADB_SER_FILE_NAME = NdStrings.getString("adb_ser_file_name");
	public static final String AUDIT_ATTR_ADB_SERVER_FILE_PATH = NdStrings.getString("server_file_path");
	public static final String AUDIT_ATTR_ADB_ERROR_FILE_PATH = NdStrings.getString("error_file_path");
	public static final String AUDIT_ATTR_ADB_GENERATION_TYPE = NdStrings.getString("adb_generation_type");
	public static final String AUDIT_ATTR_ADB_UNIQUE_ID = NdStrings.getString("adb_unique_id");
	public static final String AUDIT_ATTR_PROJECT_LOCATION = NdStrings.getString("project_location");

	public static final String AUDIT_LOG_ATTRIBUTE_PASSWORD_CHANGED = NdStrings.getString("PasswordChanged");
	public static final String AUDIT_LOG_ATTRIBUTE_USER_CREATED = NdStrings.getString("UserCreated");

	public static final String AUDIT_LOG_ATTRIBUTE_USERNAME = NdStrings.getString("UserName");
	public static final String AUDIT_LOG_ATTRIBUTE_FIRSTNAME = NdStrings.getString("FirstName");
	public static final String AUDIT_LOG_ATTRIBUTE_LASTNAME = NdStrings.getString("LastName");
	public static final String AUDIT_LOG_ATTRIBUTE_EMAILID = NdStrings.getString("EmailId");
	public static final String AUDIT_LOG_ATTRIBUTE_STATUS = NdStrings.getString("Status");
	public static final String AUDIT_LOG_ATTRIBUTE_ROLES_SET = NdStrings.getString("RoleSet");
	public static final String AUDIT_LOG_ATTRIBUTE_PERMISSION_SET = NdStrings.getString("PermissionSet");
	public static final String AUDIT_LOG_ATTRIBUTE_PASSWORD = NdStrings.getString("Password");

	public static final String AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_NAME = NdStrings.getString("PermissionSetName");
	public static final String AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_DESCRIPTION = NdStrings
			.getString("PermissionSetDescription");
	public static final String AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_STATUS = NdStrings.getString("PermissionSetStatus");
	/**
	 * Built from two lookups joined by a space, hyphen, space separator: if the access permission
	 * label is A and the resource path label is R, the value is "A - R", while the constant below
	 * holds just A.
	 */
	public static final String AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_RESOURCEPATH = NdStrings
			.getString("PermissionSetAccesssPermission") + " - " + NdStrings.getString("PermissionSetResourcePath");
	public static final String AUDIT_LOG_ATTRIBUTE_PERMISSIONSET_ACCESS_PERMISSION = NdStrings
			.getString("PermissionSetAccesssPermission");

	/**
	 * Created with new Long, so this is a distinct object; compare it with equals, because ==
	 * against any other Long holding 0 gives false.
	 */
	public static final Long AUDIT_LOG_DUMMY_TEMP_ID = new Long(0);

	/**
	 * LOG_TYPE_ADMIN holds 3, the same number as LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, so a bare
	 * value cannot tell which of the two it came from; the sub-type codes that follow range from 1
	 * to 25 and no two of them are equal.
	 */
	public static final Long LOG_TYPE_ADMIN = new Long(3);
	public static final Long LOG_TYPE_ADMIN_SUB_TYPE_USER = new Long(1);
	public static final Long LOG_TYPE_ADMIN_SUB_TYPE_PERMISSION = new Long(2);
	public static final Long LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN = new Long(3);
	public static final Long LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID = new Long(4);
	public static final Long LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID = new Long(5);

	public static final Long LOG_TYPE_WORKFLOW_SUB_TYPE_LCM_PROCESS_STATE_CHANGE_ID = new Long(6);
	public static final Long LOG_TYPE_SESSION_SUB_TYPE_LOGIN = new Long(7);
	public static final Long LOG_TYPE_SESSION_SUB_TYPE_LOGOUT = new Long(8);
	public static final Long LOG_TYPE_PUBLISH_SUB_TYPE_PUBLISH_ID = new Long(9);
	public static final Long LOG_TYPE_ADB_SUB_TYPE_ADB_ID = new Long(10);

	public static final Long LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID = new Long(15);
	public static final Long LOG_TYPE_USER_SUB_TYPE_USER_EDIT_ID = new Long(16);

	/**
	 * From here the codes are written as long literals, which autobox through Long.valueOf; values
	 * in the cached -128 to 127 range can then be the same object, unlike the new Long ones above,
	 * so equals stays the only reliable comparison.
	 */
	public static final Long LOG_TYPE_SESSION_SUB_TYPE_PROJECT_CREATE_IMPORT = 17L;
	public static final Long LOG_TYPE_SESSION_SUB_TYPE_PROJECT_DELETE = 18L;
	public static final Long LOG_TYPE_SESSION_SUB_TYPE_PROJECT_CONFIG = 19L;
	public static final Long LOG_TYPE_SESSION_SUB_TYPE_PROJECT_SETTING = 20L;

	public static final Long LOG_TYPE_SESSION_SUB_TYPE_WORKSPACE_SETTING = 21L;
	public static final Long LOG_TYPE_SESSION_SUB_TYPE_WORKSPACE_DOWNLOAD = 22L;

	public static final Long LOG_TYPE_PUBLISH_SUB_TYPE_SUBMIT_TO_STAGING = 23L;
	public static final Long LOG_TYPE_PUBLISH_SUB_TYPE_CHANGE_STATUS = 24L;
	public static final Long LOG_TYPE_PUBLISH_SUB_TYPE_DEPLOY_TO_PRODUCTION = 25L;

}
