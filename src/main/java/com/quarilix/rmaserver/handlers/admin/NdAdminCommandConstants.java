package com.quarilix.rmaserver.handlers.admin;

/**
 * This util class encapsulates all the commands for the several pages in admin.
 *
 */
public class NdAdminCommandConstants {
	/**
	 * Create new server view command
	 */
	public static final short CREATE_SERVER_VIEW_CMD = 0;

	/**
	 * View command
	 */
	public static final short VIEW_CMD = 1;

	/**
	 * Create user command
	 */
	public static final short CREATE_USER = 2;

	/**
	 * Create permission command
	 */
	public static final short CREATE_PERMISSION = 3;

	/**
	 * Delete command
	 */
	public static final short DELETE_CMD = 4;

	/**
	 * Save command
	 */
	public static final short SAVE_CMD = 6;

	/**
	 * Preview command
	 */
	public static final short PREVIEW_CMD = 7;

	/**
	 * Command code param
	 */
	public static final String COMMAND_CODE_PARAM = "CommandCodeParam";

	/**
	 * Page view requested
	 */
	public static final String PAGE_VIEW_REQUESTED = "PageViewRequested";

	/**
	 * Request type
	 */
	public static final String REQUEST_TYPE = "requestType";

	/**
	 * Json
	 */
	public static final String JSON = "json";

	/**
	 * Sub command
	 */
	public static final String SUB_COMMAND = "SubCommand";

	/**
	 * Create user param
	 */
	public static final String SUB_COMMAND_CREATE_USER = "CreateUser";

	/**
	 * Save user param
	 */
	public static final String SUB_COMMAND_SAVE_USER = "SaveUser";

	/**
	 * View create user
	 */
	public static final String SUB_COMMAND_VIEW_CREATE_USER = "ViewCreateUser";

	/**
	 * View edit user
	 */
	public static final String SUB_COMMAND_VIEW_EDIT_USER = "ViewEditUser";

	/**
	 * View list command
	 */
	public static final String SUB_COMMAND_VIEW_LIST = "List";

	/**
	 * Save permission command
	 */
	public static final String SUB_COMMAND_SAVE_PERMISSION = "SavePermission";

	/**
	 * View create permission command
	 */
	public static final String SUB_COMMAND_VIEW_CREATE_PERMISSION = "ViewCreatePermission";

	/**
	 * View edit permission command
	 */
	public static final String SUB_COMMAND_VIEW_EDIT_PERMISSION = "ViewEditPermission";

	/**
	 * View change password command
	 */
	public static final String SUB_COMMAND_VIEW_CHANGE_PASSWORD = "ViewChangePassword";

	/**
	 * View form command
	 */
	public static final String SUB_COMMAND_VIEW_FORM = "ViewForm";

	/**
	 * Search logs command
	 */
	public static final String SUB_COMMAND_SEARCH_LOGS = "SearchLogs";

	/**
	 * GetTableData command
	 */
	public static final String SUB_COMMAND_GET_TABLE_DATA = "GetTableData";

	/**
	 * GetLogSubTypes command
	 */
	public static final String SUB_COMMAND_GET_LOG_SUB_TYPES = "GetLogSubTypes";

	/**
	 * GetReleaseDetails command
	 */
	public static final String SUB_COMMAND_GET_RELEASE_DETAILS = "GetReleaseDetails";

	/**
	 * UpdateLCMState command
	 */
	public static final String SUB_COMMAND_UPDATE_LCM_STATE = "UpdateLCMState";

	/**
	 * GetNextLCMStates command
	 */
	public static final String SUB_COMMAND_GET_NEXT_LCM_STATES = "getNextLCMStates";

	/**
	 * PreviewAffectedInstances command
	 */
	public static final String SUB_COMMAND_PREVIEW_AFFECTED_INSTANCES = "previewAffectedInstances";

	/**
	 * User page view
	 */
	public static final String PAGE_USER = "User";

	/**
	 * Constant defining email
	 */
	public static final String PARAMETER_ELM_EMAIL = "elm_email";

	/**
	 * Constant indicating password
	 */
	public static final String PARAMETER_ELM_PASSWORD = "elm_password";

	/**
	 * Constant defining status
	 */
	public static final String PARAMETER_ELM_STATUS = "elm_status";

	/**
	 * Constant defining last name
	 */
	public static final String PARAMETER_ELM_LASTNAME = "elm_lastname";

	/**
	 * Constant indicating user's first name
	 */
	public static final String PARAMETER_ELM_FIRSTNAME = "elm_firstname";

	/**
	 * Constant indicating username
	 */
	public static final String PARAMETER_ELM_USERNAME = "elm_username";

	/**
	 * Constant indicating selected groups
	 */
	public static final String PARAMETER_ELM_SELECTED_GROUPS = "elm_selectGroups";

	/**
	 * Constant indicating selected roles
	 */
	public static final String PARAMETER_ELM_SELECTED_ROLES = "elm_selectRoles";

	/**
	 * Constant indicating user id
	 */
	public static final String PARAMETER_ELM_USER_ID = "elm_userId";

	/**
	 * Constant indicating permission set id
	 */
	public static final String PARAMETER_ELM_PERMISSION_SET_ID = "elm_permissionSetId";

	/**
	 * Constant indicating current passwrod
	 */
	public static final String PARAMETER_ELM_CURRENT_PASSWORD = "elm_currentPassword";

	/**
	 * Constant defining new password
	 */
	public static final String PARAMETER_ELM_NEW_PASSWORD = "elm_newPassword";

	/**
	 * Constant indicating new confirmation pasword
	 */
	public static final String PARAMETER_ELM_CONFIRM_NEW_PASSWORD = "elm_confirmNewPassword";

	/**
	 * Permission page view
	 */
	public static final String PAGE_PERMISSION = "Permission";

	/**
	 * Edit permission page view
	 */
	public static final String PAGE_EDIT_PERMISSION = "EditPermissions";

	/**
	 * Create permission page view
	 */
	public static final String PAGE_CREATE_PERMISSION = "CreatePermissions";

	/**
	 * Constant defining role name
	 */
	public static final String PARAMETER_ELM_ROLE_NAME = "elm_role_name";

	/**
	 * Constant defining role description
	 */
	public static final String PARAMETER_ELM_ROLE_DESCRIPTION = "elm_description";

	/**
	 * Constant indicating role id
	 */
	public static final String PARAMETER_ELM_ROLE_ID = "elm_roleId";

	/**
	 * Permissions
	 */
	public static final String PERMISSION_PERMISSIONS = "Permission";

	/**
	 * Permission table
	 */
	public static final String PERMISSION_TABLE = "rolePermissionTable";

	/**
	 * Permission page header id
	 */
	public static final String PERMISSION_PAGE_HEADER_ID = "permissionPageHeaderId";

	/**
	 * Permission component
	 */
	public static final String PERMISSION_COMPONENT = "rolePermissionComponent";

	/**
	 * Permission form
	 */
	public static final String PERMISSION_FORM = "roleForm";

	/**
	 * Resource folder
	 */
	public static final String RESOURCE_PATH = "Resource Folder";

	/**
	 * Repository name
	 */
	public static final String REPOSITORY_NAME = "Repository Name";

	/**
	 * Project Name
	 */
	public static final String PROJECT_NAME = "Project Name";

	/**
	 * Project Location
	 */
	public static final String PROJECT_LOCATION = "Project Location";

	/**
	 * Message key
	 */
	public static final String MESSAGE_KEY = "message_key";

	/**
	 * Permission page segment path
	 */
	public static final String PERMISSION_PAGE_SEGMENT_PATH = "module/editor/view/admin_permission_segment.xml";

	/**
	 * RELEASE_DETAILS_REPORT constant
	 */
	public static final String RELEASE_DETAILS_REPORT = "RELEASE_DETAILS_REPORT";

	/**
	 * AUDIT_REPORT constant
	 */
	public static final String AUDIT_REPORT = "AUDIT_REPORT";

	/**
	 * Audit page view
	 */
	public static final String PAGE_AUDIT = "Audit";

	/**
	 * ManageLCMState page view
	 */
	public static final String PAGE_MANAGE_LCM_STATE = "ManageLCMState";

	/**
	 * FromDate constant
	 */
	public static final String FROM_DATE = "FromDate";

	/**
	 * ToDate constant
	 */
	public static final String TO_DATE = "ToDate";

	/**
	 * UserName constant
	 */
	public static final String USER_NAME = "UserName";

	/**
	 * ProjectName constant
	 */
	public static final String PROJECT_NAME_FIELD = "ProjectName";

	/**
	 * InstanceName constant
	 */
	public static final String INSTANCE_NAME_FIELD = "InstanceName";

	/**
	 * ReportTypes constant
	 */
	public static final String REPORT_TYPES = "ReportTypes";

	/**
	 * ReportSubTypes constant
	 */
	public static final String REPORT_SUB_TYPES = "ReportSubTypes";

	/**
	 * Status constant
	 */
	public static final String STATUS = "Status";

	/**
	 * PageStart constant
	 */
	public static final String PAGE_START = "PageStart";

	/**
	 * PageSize constant
	 */
	public static final String PAGE_SIZE = "PageSize";

	/**
	 * SearchTerm constant
	 */
	public static final String SEARCH_TERM = "SearchTerm";

	/**
	 * RMAReport constant
	 */
	public static final String RMA_REPORT = "RMAReport";

	/**
	 * OnlyUserLogs constant
	 */
	public static final String ONLY_USER_LOGS = "onlyUserLogs";

	/**
	 * SortedColumnIndex constant
	 */
	public static final String SORTED_COL_INDEX = "SortedColumnIndex";

	/**
	 * SortedDirection constant
	 */
	public static final String SORTED_DIR = "SortedDirection";

	/**
	 * releaseType constant
	 */
	public static final String PARAM_RELEASE_TYPE = "releaseType";

	/**
	 * auditLogId constant
	 */
	public static final String PARAM_AUDIT_LOG_ID = "auditLogId";

	/**
	 * reportName constant
	 */
	public static final String PARAM_AUDIT_REPORT_NAME = "reportName";

	/**
	 * fromLcmState constant
	 */
	public static final String PARAM_FROM_LCM_STATE = "fromLcmState";

	/**
	 * toLcmState constant
	 */
	public static final String PARAM_TO_LCM_STATE = "toLcmState";

	/**
	 * projectLocation constant
	 */
	public static final String PARAM_PROJECT_LOCATION = "projectLocation";

	/**
	 * comments constant
	 */
	public static final String PARAM_COMMENTS = "comments";
	
}
