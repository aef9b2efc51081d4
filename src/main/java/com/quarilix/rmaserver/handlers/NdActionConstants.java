/*
 * Holds the shared string vocabulary of the action handlers: names of elements and attributes in
 * the action XML, status values, action names, request parameter names, response names and error
 * codes. Because it is an interface, every field is implicitly public static final, and a class
 * that implements it can use the names without qualification. All matching against these values is
 * exact and case-sensitive, so callers should use the constants rather than retyped literals.
 * Several constants share one value, as noted below.
 */
package com.quarilix.rmaserver.handlers;

public interface NdActionConstants {
    /**
     * These are two spellings of one charset. "UTF8" is the alias that Java's charset lookup
     * accepts, and "UTF-8" is the standard IANA name, the same one ACTION_TEMPLATE_DOCTYPE_DEF
     * declares.
     */
    public static final String DEFAULT_BYTE_ENCODING="UTF8";
    public static final String DEFAULT_ACTION_ENCODING="UTF-8";
    /**
     * These hold attribute names only; the attribute values are supplied per request at run time.
     */
    public static final String ACTION_ID_ATTRIB="id";
    public static final String ACTION_LOCALE_ATTRIB="locale";
    public static final String ACTION_TIME_ZONE_ATTRIB="timezone";
    public static final String ACTION_VIEW_ID_ATTRIB="view_id";
    public static final String ACTION_IS_RMAX_CLIENT_ATTRIB="isRmaxClient";

    /**
     * These are the envelope element names. ACTION_XPATH_RESPONSE_STATUS shows how they nest:
     * rma-action is the root, action-response sits beneath it, and status sits inside the
     * response.
     */
    public final static String ACTION_RMAACTION_ELEM="rma-action";
    public final static String ACTION_REQUEST_ELEM="action-request";
    public final static String ACTION_RESPONSE_ELEM="action-response";

    /**
     * These are element names for parameters carried in the action XML: the param element and its
     * name and value parts.
     */
    public final static String ACTION_PARAM_ELEM="param";
    public final static String ACTION_PARAM_NAME_ELEM="param-name";
    public final static String ACTION_PARAM_VALUE_ELEM="param-value";

    /**
     * This has the same value as ACTION_PARAM_DEF_STATUS, so the two cannot be told apart by their
     * string.
     */
    public final static String ACTION_STATUS_ELEM="status";

    /**
     * These are the names used for error reporting: errors as the container, error-node for an
     * entry, error-refid as an attribute, and error-code, error-msg and error-details as the parts
     * of an entry.
     */
    public final static String ACTION_ERRORS_ELEM="errors";
    public final static String ACTION_ERROR_NODE_ELEM="error-node";
    public final static String ACTION_ERROR_REF_ID_ATTRIB="error-refid";
    public final static String ACTION_ERROR_CODE_ELEM="error-code";

    public final static String ACTION_ERROR_MSG_ELEM="error-msg";
    public final static String ACTION_ERROR_DET_ELEM="error-details";

    public final static String ACTION_DATA_ELEM="data";

    public final static String ACTION_LICENSE_ERR_ELEM="license-error";
    /**
     * The warning names mirror the error names one for one, but no warning counterpart of
     * ACTION_ERROR_REF_ID_ATTRIB is defined.
     */
    public final static String ACTION_WARNINGS_ELEM="warnings";
    public final static String ACTION_WARNING_CODE_ELEM="warning-code";
    public final static String ACTION_WARNING_NODE_ELEM="warning-node";
    public final static String ACTION_WARNING_DET_ELEM="warning-details";
    public final static String ACTION_WARNING_MSG_ELEM="warning-msg";

    /**
     * The status values are all lower case, and comparison is case-sensitive, so "Success" would
     * not equal ACTION_SUCCESS_VALUE.
     */
    public final static String ACTION_SUCCESS_VALUE="success";
    public final static String ACTION_ERROR_VALUE="error";
    public final static String ACTION_SESSION_EXPIRED_VALUE="session_expired";
    public final static String ACTION_SESSION_INVALID="session_invalid";
    public static final String ACTION_LICENSE_INVALID_VALUE="license_invalid";
    /**
     * PUBLISH_IN_PROGREWSS holds the same "publish_in_progress" string, so either constant matches
     * that value.
     */
    public final static String ACTION_PUBLISH_IN_PROGRESS="publish_in_progress";


	/**
	 * This value uses the lower-case snake form of the status values above, unlike the upper-case
	 * values that follow.
	 */
	public static final String ACTION_CHECKIN_AFTER_PUBLISH_FAILED = "checkin_after_publish_failed";


    /**
     * Values in this group are upper case, while the status values above are lower case. Code that
     * reads a status must compare against the exact form in use.
     */
    public final static String ACTIOPN_FAILED_CONNECTING_TO_TARGET_REPOSITORY="FAILED_CONNECTING_TO_TARGET_REPOSITORY";
    public final static String  ACTION_COMPILER_ERRORS = "COMPILER_ERRORS";
    public final static String ACTION_FAILED_TO_CREATE_FILTER = "FAILED_TO_CREATE_FILTER";
    public final static String ACTION_FAILED_TO_PUBLISH = "FAILED_TO_PUBLISH";
    public final static String ACTION_UNAPPROVED_ENTITIES="UNAPPROVED_ENTITIES";

    /**
     * From here the action name values begin. They mix snake_case with camelCase forms, such as
     * createProject further down, and each must be matched exactly as written.
     */
    public static final String ACTION_NOP_VALUE = "nop";
    public static final String ACTION_MORE_INFO_REQUIRED_VALUE = "mode_info_required";
    public static final String ACTION_NAME_REMOVE_VIEW = "remove_view";
    public static final String ACTION_NAME_RESET_PROJECT_VIEW = "reset_project_view";
    public static final String ACTION_NAME_ERROR = "error_action";
    public static final String ACTION_NAME_APP_INT = "rma_app_init";
    public static final String ACTION_NAME_EXIT = "rma_app_exit";
    public static final String ACTION_NAME_INIT_REPO = "init_repository";
    public static final String ACTION_NAME_INSTANCE_EDIT="rma_edit_instance_action";
    public static final String ACTION_NAME_FETCH_TOC= "rma_editor_fetch_toc_action";
    public static final String ACTION_NAME_EDITOR_CLONING_CMD = "rma_edit_instance_cloning_action";
    public static final String ACTION_NAME_INSTANCE_MERGE="rma_merge_instance_action";
    public static final String ACTION_NAME_ADMIN_EDIT="admin_edit_action";
    public static final String ACTION_NAME_USER_EDIT="user_change_password";
    public static final String ACTION_NAME_LCM_ACTIVITY="lcm_activity";
    public static final String ACTION_NAME_BRUNIT_INIT="init_brUnit";
    public static final String ACTION_NAME_BRUNIT_START="start_brUnit";
    public static final String ACTION_NAME_BRUNIT_STATUS="status_brUnit";
    public static final String ACTION_NAME_BRUNIT_UNLOAD="unload_brUnit";
    public static final String ACTION_NAME_BRUNIT_STOPRUN="stopRun_brUnit";
    public static final String ACTION_NAME_GET_L10N_STRINGS="get_l10n_strings";
    public static final String ACTION_NAME_LIST_PROJECT = "list_projects";
    public static final String ACTION_NAME_SELECT_PROJECT = "select_project";
    public static final String ACTION_UPDATE_ALL_PROJECTS = "update_all_projects";
    public static final String ACTION_GET_ALL_PROJECTS = "get_all_projects";
    public static final String ACTION_NAME_NEW_HISTORY = "new_navigation_history";
    public static final String ACTION_NAME_SHOW_PROJ_EXP = "show_proj_expl";
    public static final String ACTION_NAME_NAVIGATE_TO_ENTRY = "navigate_to_entry";
    public static final String ACTION_NAME_PRJ_EXPL_CMDS = "proj_expl_commands";
    public static final String ACTION_NAME_REFRESH_ENTRIES = "refresh_entries";
    public static final String ACTION_NAME_GET_ALL_PROJECT_DATA = "get_all_project_data";
    public static final String ACTION_COMPILE_PROJECT = "compile_project";
    public static final String ACTION_PUBLISH_PROJECT = "publish_project";
    /**
     * The publish pair follows a base-plus-suffix pattern: "publish_project" and
     * "publish_preinitialize". The generate_adb constants work the same way, with
     * generate_adb_preinitialize adding "_preinitialize" to the base.
     */
    public static final String ACTION_PUBLISH_PREINITIALIZE = "publish_preinitialize";

    public static final String ACTION_NAME_SEARCH = "search";
    public static final String ACTION_NAME_QUERIES_INIT = "queries_init";
    public static final String ACTION_NAME_GET_QUERY_RESULTS = "get_query_results";
    public static final String ACTION_NAME_RUN_QUERY  = "run_query";
    public static final String ACTION_NAME_STOP_QUERY = "stop_query";
    /**
     * All three names begin with "compare_instance_versions", so a startsWith test on
     * ACTION_NAME_COMPARE_INSTANCE_VERSIONS would also accept the diffId and dispose variants. An
     * equals test is needed to separate them.
     */
    public static final String ACTION_NAME_COMPARE_INSTANCE_VERSIONS = "compare_instance_versions";
    public static final String ACTION_NAME_COMPARE_INSTANCE_VERSIONS_BY_DIFFID = "compare_instance_versions_diffId";
    public static final String ACTION_NAME_COMPARE_INSTANCE_VERSIONS_DISPOSE = "compare_instance_versions_dispose";
    public static final String ACTION_NAME_VISUAL_DIFF = "visual_diff";
    /**
     * "undo_merge_diff_action" contains "merge_diff_action", so a contains or endsWith test on
     * ACTION_NAME_MERGE_DIFF would match both names.
     */
    public static final String ACTION_NAME_MERGE_DIFF = "merge_diff_action";
    public static final String ACTION_NAME_UNDO_MERGE_DIFF = "undo_merge_diff_action";
    public static final String ACTION_PARAM_TARGET = "target";

    public static final String ACTION_NAME_GET_FILTERS = "get_filters";
    public static final String ACTION_NAME_GET_FILTER_TEMPLATES = "get_filter_templates";
    public static final String ACTION_NAME_CREATE_NEW_FILTER = "create_new_filter";
    public static final String ACTION_NAME_GET_FOLDERS = "get_folders";
    public static final String ACTION_NAME_GET_LCM_FOLDERS = "get_lcm_folders";
    public static final String ACTION_NAME_APPLY_FILTER = "apply_filter";
    public static final String ACTION_NAME_CLEAR_FILTER = "clear_filter";

    public static final String ACTION_NAME_GET_TEMPLATES = "get_templates";
    public static final String ACTION_NAME_GET_INSTANCES = "get_instances";
    public static final String ACTION_NAME_GET_CAROUSEL_DATA = "get_carousel_data";
    public static final String ACTION_NAME_GET_SESSION_INFO = "get_session_info";
	/**
	 * The capital D in "get_Date" is significant because matching is case-sensitive: "get_date"
	 * would not match.
	 */
	public static final String ACTION_NAME_GET_DATE = "get_Date";

	public static final String ACTION_BUSINESSTERMS = "businessterms";

    /**
     * All the credential parameter names carry the elm_ prefix. The file parameters (elm_file_name
     * and its siblings) and the project-wizard parameters (elm_projectName and others) use it too.
     */
    public static final String ACTION_PARAM_DEF_USERNAME = "elm_username";
    public static final String ACTION_PARAM_DEF_PASSWORD = "elm_password";
    public static final String ACTION_PARAM_DEF_NEW_PASSWORD = "elm_new_password";
    public static final String ACTION_PARAM_DEF_NEW_CONFIRM_PASSWORD = "elm_new_confirm_password";
    public static final String ACTION_PARAM_DEF_CRED_USERNAME = "elm_credentials_user";
    public static final String ACTION_PARAM_DEF_CRED_PASSWORD = "elm_credentials_password";

    /**
     * ACTION_DATA_ATTR_NAME and ACTION_RESP_ATTR_NAME both hold "name", so one attribute name
     * serves both places.
     */
    public static final String ACTION_DATA_ELEM_LOGIN_INFO = "loginInfo";
    public static final String ACTION_DATA_ELEM_PREFERENCES = "preferences";
    public static final String ACTION_DATA_ELEM_PREFERENCE = "preference";
    public static final String ACTION_DATA_ATTR_NAME = "name";

    /**
     * These five values (loadConfig, unload, run, status, stopRun) parallel the _brUnit action
     * names above, except that there is no init counterpart. "status" also equals
     * ACTION_STATUS_ELEM.
     */
    public static final String ACTION_PARAM_DEF_LOAD_CONFIG = "loadConfig";
    public static final String ACTION_PARAM_DEF_UNLOAD = "unload";
    public static final String ACTION_PARAM_DEF_RUN = "run";
    public static final String ACTION_PARAM_DEF_STATUS = "status";
    public static final String ACTION_PARAM_DEF_STOPRUN = "stopRun";
    public static final String ACTION_PARAM_DEF_SELECTED_PROJECT = "selected_project_path";
    public static final String ACTION_PARAM_DEF_SELECTED_INSTANCE = "selected_instance_path";
    public static final String ACTION_PARAM_HISTORY_PATH = "historyPath";
    public static final String ACTION_PARAM_SUBINSTANCE_FOR_CHECKIN = "subInstanceCheckin";
    public static final String ACTION_PARAM_NEW_NAME = "newName";
    public static final String ACTION_PARAM_ALLOW_DELETE_VERSIONED_PROJECT = "allow_delete_versioned_project";
    public static final String ACTION_PARAM_REPORT_PREFIX = "reportPrefix";
    public static final String ACTION_PARAM_IS_INCLUDE_SRL = "isIncludeSRL";
    public static final String ACTION_PARAM_IS_INCLUDE_CROSS_REF = "isIncludeCrossRef";
    /**
     * Both include values equal "true", as does ACTION_RESP_FLAG_TRUE. An exact comparison against
     * any of them would therefore not accept "TRUE" or "1".
     */
    public static final String ACTION_VALUE_TO_INCLUDE_SRL = "true";
    public static final String ACTION_VALUE_TO_INCLUDE_CROSS_REF = "true";

    public static final String ACTION_PARAM_VIEW_ID = "viewId";
    public static final String ACTION_PARAM_EXPORT_FORMAT = "exportFormat";
    public static final String ACTION_PARAM_EXPORT_COMMENTS = "exportComments";
    public static final String ACTION_DT_CSV_IM_EXP = "decTableImExp";
    public static final String ACTION_PARAM_IM_FILE_PATH = "importFilePath";
    public static final String ACTION_PARAM_IM_PROP_FILE_PATH = "importPropFilePath";
    public static final String ACTION_PARAM_IM_REPL_APP_DATA = "importReplAppemdData";
    public static final String ACTION_PARAM_FILE_NAME = "elm_file_name";
    public static final String ACTION_PARAM_FILE_PATH = "elm_file_path";
    public static final String ACTION_PARAM_FILE_TYPE = "elm_file_type";

    public static final String ACTION_GENERATE_ADB = "generate_adb";
    public static final String ACTION_GENERATE_ADB_PREINITIALIZE = "generate_adb_preinitialize";

    public static final String PUBLISH_IN_PROGREWSS = "publish_in_progress";

    /**
     * These are the element and attribute names for a project listing in a response.
     */
    public static final String ACTION_RESP_ELEM_PROJECT_LIST="project-list";
    public static final String ACTION_RESP_ELEM_PROJECT="project";
    public static final String ACTION_RESP_ATTR_CURRENT="current";
    public static final String ACTION_RESP_ATTR_NAME="name";
    public static final String ACTION_RESP_FLAG_TRUE    ="true";

    /**
     * This parameter name is upper case, unlike the camelCase clientLocale and clientTimeZone
     * beside it, so it must be looked up in that exact form.
     */
    public final static String ACTION_PARAM_PROJECT_TYPE="APPLICATION_TYPE";
    public final static String ACTION_PARAM_USER_LOCALE="clientLocale";
    public final static String ACTION_PARAM_USER_TZONE="clientTimeZone";
    /**
     * These are the names for credential prompts in a response. The four attribute names are
     * camelCase, while the two element names are lower case.
     */
    public static final String ACTION_RESP_ELEM_CREDENTIAL="credentials";
    public static final String ACTION_RESP_ELEM_CREDENTIAL_PROMPT="credentail_prompt";
    public static final String ACTION_RESP_ATTR_CREDENTIAL_USER_REQ="userRequired";
    public static final String ACTION_RESP_ATTR_CREDENTIAL_PASS_REQ="passRequired";
    public static final String ACTION_RESP_ATTR_CREDENTIAL_IS_ADMIN="isRequestingAdminCredentials";
    public static final String ACTION_RESP_ATTR_CREDENTIAL_IS_WORKSPACE="isRequestingWorkspaceCredentials";


    /**
     * The project-management actions use camelCase values, while their parameters use the elm_
     * prefix.
     */
    public static final String ACTION_CREATE_PROJECT = "createProject";
    public static final String ACTION_DELETE_PROJECT = "deleteProject";
    public static final String ACTION_RENAME_PROJECT = "renameProject";
    public static final String ACTION_GET_PROJECT_TEMPLATE_CATEGORIES = "getProjectTemplateCategories";
    public static final String ACTION_PARAM_PROJECT_NAME            ="elm_projectName";
    public static final String ACTION_PARAM_SELECT_PROJECT_TEMPLATE ="elm_selectedProjectTemplate";
    public static final String ACTION_PARAM_PROJECT_DESCRIPTION     ="elm_projectDescription";

    public static final String ACTION_GET_XML_BOM_CONTENT = "getXmlBomContent";
    public static final String ACTION_GET_JAVA_BOM_CONTENT = "getJavaBomContent";
    public static final String ACTION_UPDATE_JAVA_BOM_CONTENT = "updateJavaBom";
    public static final String ACTION_IMPORT_JAVA_CLASSES = "importJavaClasses";

    public static final String ACTION_GET_ENTRY_POINT = "getEntryPoint";
    public static final String ACTION_OPEN_RMA_PROJECT = "openRmaProject";
    public static final String ACTION_GET_PROJECT_CONFIG = "getProjectConfig";
    public static final String ACTION_SET_PROJECT_CONFIG = "setProjectConfig";
    public static final String ACTION_CHECK_IN_PROJECT = "checkInProject";
    public static final String ACTION_CHECK_OUT_PROJECT = "checkOutProject";
    public static final String ACTION_IS_PROJECT_CHECKED_IN = "isProjectCheckedIn";

    /**
     * These constant names say CONFIG, but their values end in "ProjectFile", so a value seen on
     * the wire maps back to these names and not to ones spelled with Config.
     */
    public static final String ACTION_CHECK_IN_PROJECT_CONFIG = "checkInProjectFile";
    public static final String ACTION_CHECK_OUT_PROJECT_CONFIG = "checkOutProjectFile";
    public static final String ACTION_CANLEL_CHECK_OUT_PROJECT_CONFIG = "cancelCheckOutProjectFile";
    public static final String ACTION_PARAM_CHECK_IN_MESSAGE = "checkInMessage";

    public static final String ACTION_INCLUDE_SUB_PROJECT = "includeSubProject";

    public static final String ACTION_CLOSE_PROJECT_WIZARD = "closeProjectWizard";

    public static final String ACTION_PARAM_IS_NEW_PROJECT = "projectIsNew";
    public static final String ACTION_PARAM_REPLACE_BOM_ID = "replaceBom";

    public static final String ACTION_MANAGE_PROJECT_JAR_CMDS_ID = "manageProjectJar_commands";
    public static final String ACTION_MANAGE_USER_FAVORITES = "manage_favorite";
    public static final String ACTION_PARAM_DEF_CURRENT_EDITOR_VIEW_ID = "currentEditorViewId";

    public static final String ACTION_NAME_RUN_XREF_QUERY = "runXRefQuery";
    public static final String ACTION_NAME_STOP_XREF_QUERY = "stopXRefQuery";

    /**
     * The handler names share the "handle_" prefix. "handle_pmml" is a prefix of
     * "handle_pmml_mining_model", so only an equals test keeps ACTION_HANDLE_PMML from also
     * matching the mining-model action.
     */
    public static final String ACTION_HANDLE_RULEFLOW = "handle_ruleflow";
    public static final String ACTION_HANDLE_SCOREMODEL = "handle_scoremodel";
    public static final String ACTION_HANDLE_PMML = "handle_pmml";
    public static final String ACTION_HANDLE_FSML = "handle_fsml";
    public static final String ACTION_HANDLE_JPMML = "handle_jpmml";
    public static final String ACTION_HANDLE_PMML_MINING_MODEL = "handle_pmml_mining_model";
    public static final String ACTION_HANDLE_SAS = "handle_sas";

    public static final String ACTION_EXPRESSION_BUILDER = "expression_builder";

    public static final String ACTION_ITEM_PICKER = "item_picker";
    /**
     * The three picker values use hyphens, while ACTION_ITEM_PICKER uses an underscore.
     */
    public static final String ACTION_DECTREE_CONDITION_VAR_PICKER = "dectree-condition-var-picker";
    public static final String ACTION_DECTREE_ACTION_VAR_PICKER = "dectree-action-var-picker";
    public static final String ACTION_DECTABLE_ACTION_VAR_PICKER = "dectable-action-var-picker";

    /**
     * This group is camelCase. ACTION_INVALID_INPUT_DATA holds "errorMessage", which is a
     * different string from its constant name, so a search for the value will not find it under
     * that name.
     */
    public static final String ACTION_FETCH_SAMPLE_DATA = "fetchSampleData";
    public static final String ACTION_FETCH_RESULT_DATA = "fetchResultData";
    public static final String ACTION_FETCH_PAGEDATA = "fetchPageData";
    public static final String ACTION_RUN_DECISION_TEST = "runDecisionTest";
    public static final String ACTION_RUN_SOLUTION_TEST = "runSolutionTest";
    public static final String ACTION_DECISION_TEST_RUN_STATUS = "decisionTestRunStatus";
    public static final String ACTION_SOLUTION_TEST_RUN_STATUS = "solutionTestRunStatus";
    public static final String ACTION_STOP_DECISION_TEST = "stopDecisionTest";
    public static final String ACTION_FETCH_OBJECT_MODEL_DATA = "fetchObjectModelData";
    public static final String ACTION_PARAM_REQUESTED_OBJECT_MODELS = "requestedObjectModels"; 
    public static final String ACTION_NO_ENTRY_POINT_SELECTED = "noEntryPointSelected";
    public static final String ACTION_NO_INPUT_DATA = "noInputData";
    public static final String ACTION_INVALID_COLUMN_HEADERS = "invalidColumnHeaders";
    public static final String ACTION_INVALID_INPUT_DATA = "errorMessage";
    public static final String ACTION_DECISION_TEST_ACTIVITIES = "decisionTestActivities";
    public static final String ACTION_PARAM_ACTIVITY_TYPE = "activityType";

    /**
     * ACTION_UPLOAD_IN_PROGRESS and ACTION_UPLOAD_COMPLETED are values in the upload status set,
     * next to the polling action name and the uploadStatus name.
     */
    public static final String ACTION_POLL_FOR_FILE_UPLOAD = "pollForFileUpload";
    public static final String ACTION_SESSION_UPLOAD_STATUS = "uploadStatus";
    public static final String ACTION_UPLOAD_IN_PROGRESS = "inProgress";
    public static final String ACTION_UPLOAD_COMPLETED = "completed";
    public static final String ACTION_EMPTY_DATA_FILE = "emptyDataFile";

    /**
     * Each setter action name is its key name with "set" added in front and the first letter
     * capitalised: setSampleDataTableLength pairs with sampleDataTableLength, and
     * setRecordDisplayType pairs with recordDisplayType.
     */
    public static final String ACTION_SET_TABLE_LENGTH = "setSampleDataTableLength";
    public static final String ACTION_TABLE_LENGTH = "sampleDataTableLength" ;
    public static final String ACTION_SET_RECORD_DISPLAY_TYPE = "setRecordDisplayType";
    public static final String ACTION_RECORD_DISPLAY_TYPE = "recordDisplayType" ;

    public static final String DECISION_TEST_RUN_SESSION_BINDING_LISTENER = "decisionTestRunSessionBindlingListener";

    public static final String ACTION_DECISION_TEST_PROJECT_NOT_AVAILBLE = "decisionTestProjectNotAvailable";

    /**
     * This is an XML declaration, and XML only allows one at the very start of a document, so it
     * must be written before any other output. Its UTF-8 matches DEFAULT_ACTION_ENCODING.
     */
    public static final String ACTION_TEMPLATE_DOCTYPE_DEF = "<?xml version='1.0' encoding='UTF-8'?>";
    /**
     * As an absolute XPath, this selects status only under action-response inside a root
     * rma-action. A status element under action-request, or in a document with another root, is
     * not matched.
     */
    public static final String ACTION_XPATH_RESPONSE_STATUS = "/rma-action/action-response/status";

    /**
     * Error codes are hierarchical: "ERR_0X0n" names a category and "_00m" adds a detail. For
     * example, ERROR_CODE_NO_EDIT_LOCK "ERR_0X02_002" starts with ERROR_CODE_EDITOR "ERR_0X02", so
     * a startsWith test on a category code picks up that code and all its detail codes.
     */
    public static final String ERROR_CODE_GENERIC      = "ERR_0X00";
    public static final String ERROR_CODE_PROJECT_INVALID      = "ERR_0X00_001";

    public static final String ERROR_CODE_LINKER       = "ERR_0X01";
    public static final String ERROR_CODE_LINK_INSTANCE= "ERR_0X01_001";
    public static final String ERROR_CODE_LINK_FIX     = "ERR_0X01_002";


    public static final String ERROR_CODE_EDITOR       = "ERR_0X02";
    public static final String ERROR_CODE_EDIT_NODE    = "ERR_0X02_001";
    public static final String ERROR_CODE_NO_EDIT_LOCK = "ERR_0X02_002";

    public static final String ERROR_CODE_VALIDATOR      = "ERR_0X03";
    public static final String ERROR_CODE_VALIDATE_NODE  = "ERR_0X03_001";
    public static final String ERROR_CODE_VALIDATE_NON_NODE  = "ERR_0X03_002";

    public static final String ERROR_CODE_VERSION_MANAGEMENT   = "ERR_0X04";
    public static final String ERROR_CODE_NO_VERSIONING_LOCK   = "ERR_0X04_001";
    public static final String ERROR_CODE_NOT_VERSIONED_REPOSITORY = "ERR_0X04_002";

    public static final String ERROR_CODE_APP_INIT = "ERR_0X05";
    public static final String ERROR_CODE_APP_INIT_FAILED = "ERR_0X05_001";
    public static final String ERROR_CODE_APP_INIT_I18N = "ERR_0X05_002";
    
    /**
     * Codes 06 to 08 have no detail codes, so each of them stands alone as both category and code.
     */
    public static final String ERROR_CODE_INVALID_CREDENTIALS = "ERR_0X06";
    
    public static final String ERROR_CODE_UPLOAD_STILL_IN_PROGRESS = "ERR_0X07";
    
    public static final String ERROR_CODE_UNAUTHORIZED = "ERR_0X08";
}
