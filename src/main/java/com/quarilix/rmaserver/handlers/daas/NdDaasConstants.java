/*
 * Collects the string names shared by the DAAS handlers: action names, request parameter and
 * wizard attribute keys, status and lifecycle values, fixed project paths and the wizard page
 * name. The configuration controller in this package reads some of them as request parameter
 * names, such as projectPath, entryPointPath, wizardType and projectId. It also uses the wizard
 * type and component type values as defaults. Several constants share a value, so a string alone
 * does not tell which constant produced it.
 */
package com.quarilix.rmaserver.handlers.daas;

public class NdDaasConstants {

  // action types
  public static final String ACTION_DEPLOY_RULE_SERVICE = "deployRuleService";
  public static final String ACTION_GET_WSDL_LINK = "getWsdlLink";
  public static final String ACTION_UNDEPLOY_RULE_SERVICE = "undeployRuleService";
  public static final String ACTION_EXPORT_WORKSPACE_STATUS = "exportWorkspaceStatus";
  public static final String ACTION_EXPORT_WORKSPACE_INFO = "exportWorkspaceInfo";
  public static final String ACTION_OPEN_DAAS_PROJECT = "openDaasProject";
  public static final String ACTION_EDIT_ENTRY_POINT = "editEntryPoint";
  public static final String ACTION_FINISH_PROJECT_CONFIG = "finishProjectConfig";
  public static final String ACTION_CANCEL_PROJECT_CONFIG = "cancelProjectConfig";
  public static final String ACTION_CLEANUP_PROJECT_CONFIG = "cleanupProjectConfig";
  public static final String ACTION_GET_PROJECT_INFO = "getProjectInfo";
  public static final String DEPLOY_SERVICE_WSDL_LINK = "wsdlLink";
  public static final String DEPLOY_SERVICE_RESTFUL_LINK = "restfulLink";
  public static final String WIZARD_PAGE_INDEX = "wizardPageIndex";

  /**
   * Same string as ACTION_EXPORT_WORKSPACE_STATUS, so code that receives "exportWorkspaceStatus"
   * must know from context whether it is an action or a parameter name.
   */
  public static final String EXPORT_WORKSPACE_STATUS_PARAM = "exportWorkspaceStatus";
  public static final String EXPORT_WORKSPACE_STATUS_COMPLETED_VALUE = "exportWorkspaceCompleted";
  public static final String EXPORT_WORKSPACE_STATUS_CANCELLED_VALUE = "exportWorkspaceCancelled";
  public static final String EXPORT_WORKSPACE_STATUS_FAILED_VALUE = "exportWorkspaceFailed";
  public static final String EXPORT_WORKSPACE_STATUS_IN_PROGRESS_VALUE = "exportWorkspaceInProgress";
  /**
   * Unlike the four status values above, this one has no exportWorkspace prefix, so a prefix check
   * on status strings will not match it.
   */
  public static final String EXPORT_WORKSPACE_STATUS_CLEARED_VALUE = "cleared";

  public static final String EXPORT_WORKSPACE_EXCEPTION_PARAM = "exportWorkspaceException";
  public static final String EXPORT_WORKSPACE_STATUS_INFO_ELEMENT = "exportWorkspaceStatusInfo";

  public static final String EXPORT_WORKSPACE_STATUS_INFO_IS_REPOSITORY_DOWNLOAD_ALLOWED = "isRepositoryDownloadAllowed";
  public static final String EXPORT_WORKSPACE_STATUS_INFO_IS_DOWNLOAD_ENABLED = "isDownloadEnabled";

  /**
   * These option keys and values are in snake_case, unlike most keys here, and must be sent
   * exactly as written.
   */
  public static final String EXPORT_WORKSPACE_OPTION_PARAM = "download_option";
  public static final String EXPORT_COMPONENT_NAME_PARAM = "component_name";
  public static final String EXPORT_WORKSPACE_OPTION_WORKSPACE = "download_workspace";
  public static final String EXPORT_WORKSPACE_OPTION_REPOSITORY = "download_repository";

  public static final String UPLOAD_RULES_FILE_NAME = "uploadRulesFileName";

  /**
   * The project paths begin with a slash and contain spaces, so putting them into a URL requires
   * encoding the spaces.
   */
  public static final String DECISION_EXECUTOR_PROJECT_PATH = "/Decision Executor";
  public static final String DECISION_MODELER_PROJECT_PATH = "/Basic Decision Service Folder/Basic Decision Service";
  public static final String COMMON_DM_PROJECT_PATH = "/Common DM Project Folder/Common DM Project";

  /**
   * The lifecycle action names, lifecycle names and statuses below are all upper case; compared
   * with equals, "add" would not match.
   */
  public static final String LIFECYCLE_STAGING_ACTION = "ADD";
  public static final String LIFECYCLE_UNSTAGING_ACTION = "REMOVE";

  public static final String DM_SOLUTION_LIFECYCLE = "SOLUTION_LIFECYCLE";
  public static final String DM_COMPONENT_LIFECYCLE = "COMPONENT_LIFECYCLE";

  public static final String LIFECYCLE_NEW_STATUS = "NEW";
  public static final String LIFECYCLE_CONFIGURED_STATUS = "CONFIGURED";
  public static final String LIFECYCLE_SUBMITTED_STATUS = "SUBMITTED";
  public static final String LIFECYCLE_APPROVED_STATUS = "APPROVED";
  public static final String LIFECYCLE_REJECTED_STATUS = "REJECTED";
  public static final String LIFECYCLE_PUBLISHED_STATUS = "PUBLISHED";

  /**
   * The project status values are capitalized words, unlike the upper-case lifecycle statuses
   * above, so the two sets cannot be compared directly.
   */
  public static final String PROJECT_STATUS_MODIFIED = "Modified";
  public static final String PROJECT_STATUS_UNCHANGED = "Unchanged";
  public static final String PROJECT_STATUS_DELETED = "Deleted";
  public static final String PROJECT_STATUS_REMOVED = "Removed";
  public static final String PROJECT_STATUS_UNCOMPILED = "Uncompiled";
  public static final String PROJECT_STATUS_UNCONFIGURED = "Unconfigured";

  public final static String LABEL_KEY = "label";
  public final static String COMMENT_KEY = "comment";

  public final static String STATE_KEY = "state";
  public final static String ACTION_KEY = "action";

  public static final String INSTANCE_READY = "READY";
  public static final String COMPONENT_BUSY = "BUSY";

  /**
   * "Bearer" is the scheme name used in an HTTP Authorization header that carries a bearer token.
   */
  public static final String BEARER_TOKEN_TYPE = "Bearer";

  public static final String SESSION_ATTRIB_PROJECT_PERMISSIONS_VALIDATOR = "PROJECT_PERMISSIONS_VALIDATOR";

  /**
   * The configuration controller reads this request parameter and passes its value to the project
   * permission validator.
   */
  public final static String PROJECT_ID_PARAM = "projectId";

  // wizard attribute keys
  public final static String ENTRY_POINT_PATH = "entryPointPath";
  /**
   * Although listed as a wizard attribute key, the configuration controller also reads this name
   * as a request parameter; it has the same value as PROJECT_PATH_QUERY_PARAM.
   */
  public final static String PROJECT_PATH = "projectPath";
  public final static String TARGET_ORIGIN = "targetOrigin";
  public final static String SOLUTION_ID = "solutionId";

  public static String IMPORTED_PROJECT = "importedProject";
  /**
   * The controller falls back to WIZARD_TYPE_CONFIGURE when this parameter is missing or blank, so
   * "configure" is the effective default wizard type.
   */
  public static String WIZARD_TYPE = "wizardType";
  public static String WIZARD_TYPE_CONFIGURE = "configure";
  public static String WIZARD_TYPE_MULTI_PROJECT = "multiProject";
  public static String WIZARD_TYPE_DEPLOY = "deploy";
  public static String WIZARD_TYPE_UNDEPLOY = "undeploy";
  public static String WIZARD_TYPE_UPLOAD_RULES = "uploadRules";

  /**
   * When this parameter is missing or blank, the controller stores COMPONENT_TYPE_UNKNOWN instead.
   */
  public static String COMPONENT_TYPE = "componentType";
  public static String COMPONENT_TYPE_DM = "dm";
  public static String COMPONENT_TYPE_UNKNOWN = "unknown";

  /**
   * Same value as the literal referrerOrigin parameter that the configuration controller reads;
   * when that parameter is absent, the controller uses the target origin.
   */
  public static String REFERRER_ORIGIN_QUERY_PARAM = "referrerOrigin";

	// request params for dm
	public static String PROJECT_PATH_QUERY_PARAM = "projectPath";
	public static String INSTANCE_PATH_QUERY_PARAM = "instancePath";
	public static String BKM_TYPE_QUERY_PARAM = "bkmType";
	public static String BKM_ID_QUERY_PARAM = "bkmId";
	public static String BKM_TYPE_RULESET = "RulesetBKM";
	public static String WIZARD_TYPE_DOWNLOAD_RULES = "downloadRules";

  /**
   * The controller reads rsdConfigPath, refreshWorkspace, numPagesToSkip and deployOnFinish as
   * request parameters; numPagesToSkip defaults to 0 and deployOnFinish to true when missing.
   */
  public static String RSD_CONFIG_PATH = "rsdConfigPath";
  public static String REFRESH_WORKSPACE = "refreshWorkspace";
  public static String NUM_PAGES_TO_SKIP = "numPagesToSkip";
  public static String DEPLOY_ON_FINISH = "deployOnFinish";
  public static String IS_OWNER_OR_ADMINISTRATOR = "isOwnerOrAdministrator";
  public static String HAS_PREVIOUS_UPLOAD = "hasPreviousUpload";
  public static String PREVIOUS_UPLOADED_BOM_COUNT = "previousUploadedBomCount";
  public static String HAS_DM_CONTENT = "hasDMContent";
  public static String IS_CONFIGURED_DM_CONTENT = "isConfiguredDMContent";
  public static String NUMBER_OF_OTHER_USERS = "numberOfOtherUsers";

  /**
   * The controller forwards to this page when it has no actions controller to hand the request to.
   */
  public static final String DAAS_SETUP_WIZARD_PAGE = "daasSetupWizard.html";


  public final static String PROJECT_DEPLOYMENT_INFORMATION_TEMPLATE_INSTANCE = "Project Deployment Information Template Instance";
  public final static Integer MAXIMUM_LIMIT_OF_PROJECTS = 5;

  public static final String IS_REST_API = "isRestApi";
  public static final String UI_REST_API = "UIRestApi";

}
