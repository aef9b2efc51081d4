/*
 * Holds string keys and integer codes as public static final constants, with no methods or state,
 * so other code can share one spelling of each name. Because they are compile-time constants,
 * their values are inlined into any code that reads them, so a changed value reaches a caller only
 * after that caller is recompiled too. The string keys mix camelCase, snake_case, an elm_ prefix,
 * capitalised names and a few phrases and paths, so each must be matched exactly as written. The
 * integer codes form two runs plus a few outliers, and no code value repeats within this class.
 */
package com.quarilix.rmaserver.handlers.explorer;

/**
 * Every member is static, so reading a constant needs no instance of the class.
 */
public class NdProjectExplorerConstants {
    /**
     * The list element and its parent attribute start the list keys; more list attributes appear
     * further down under the LIST_ATTR prefix.
     */
    public static final String PROJECT_EXPLORER_LIST_ELEMENT = "list";

    public static final String PROJECT_EXPLORER_LIST_ATTR_PARENT = "parent";

    /**
     * Keys with the ENTRY prefix run from here to lookUpParent; their values are camelCase except
     * the snake_case locked_by_lcm, so code must use the constant instead of rebuilding a spelling
     * from the constant's name.
     */
    public static final String PROJECT_EXPLORER_ENTRY_ELEMENT = "entry";
    /**
     * This value and the next are both "location", so either constant yields the same string, and
     * a comparison against one also matches the other.
     */
    public static final String PROJECT_EXPLORER_LOCATION_ELEMENT = "location";
    public static final String PROJECT_EXPLORER_ENTRY_LOCATION = "location";
    public static final String PROJECT_EXPLORER_ENTRY_IS_EDITABLE = "isEditable";
    public static final String PROJECT_EXPLORER_ENTRY_HAS_CHILDREN = "hasChildren";
    /**
     * displayName, displayPath, displayNameText and displayNameIsLink are four distinct strings,
     * and the last one's constant ends in AS_LINK while its value ends in IsLink.
     */
    public static final String PROJECT_EXPLORER_ENTRY_DISPLAY_NAME = "displayName";
    public static final String PROJECT_EXPLORER_ENTRY_DISPLAY_PATH = "displayPath";
    public static final String PROJECT_EXPLORER_ENTRY_DISPLAY_NAME_TEXT = "displayNameText";
    public static final String PROJECT_EXPLORER_ENTRY_DISPLAY_NAME_AS_LINK = "displayNameIsLink";
    /**
     * statusCode and actualStatusCode, declared further down, are separate keys, so a value stored
     * under one is not found under the other.
     */
    public static final String PROJECT_EXPLORER_ENTRY_STATUS_CODE = "statusCode";
    public static final String PROJECT_EXPLORER_ENTRY_VERSION = "version";
    public static final String PROJECT_EXPLORER_ENTRY_OWNER = "owner";
    /**
     * The LAST_MOD_DATE constant's value is just "date", so a search of data for a name spelled
     * like the constant will not find it.
     */
    public static final String PROJECT_EXPLORER_ENTRY_LAST_MOD_DATE = "date";
    public static final String PROJECT_EXPLORER_ENTRY_SCHEMA_TYPE = "schemaType";
    public static final String PROJECT_EXPLORER_ENTRY_SCHEMA_SUB_TYPE = "schemaSubType";
    public static final String PROJECT_EXPLORER_ENTRY_CONTENT_TYPE = "contentType";
    public static final String PROJECT_EXPLORER_ENTRY_IS_NEW = "isNew";
    public static final String PROJECT_EXPLORER_ENTRY_IS_LOCALLY_MODIFIED = "isLocallyModified";
    public static final String PROJECT_EXPLORER_ENTRY_IS_DELETED = "isDeleted";
    public static final String PROJECT_EXPLORER_ENTRY_IS_DIRECTORY = "isDirectory";
    public static final String PROJECT_EXPLORER_ENTRY_IS_PROJECT_ROOT_DIRECTORY = "isProjectRootDirectory";
    /**
     * The value carries an "on" prefix that the constant name lacks.
     */
    public static final String PROJECT_EXPLORER_ENTRY_CLICK_HANDLER = "onClickHandler";
    public static final String PROJECT_EXPLORER_ENTRY_IMAGE_NAME = "imageName";
    /**
     * lockedByLcm and locked_by_lcm, the LOCKED_BY_LCM_STATUS value below, spell the same words in
     * two styles and are different strings.
     */
    public static final String PROJECT_EXPLORER_ENTRY_LOCKED_BY_LCM = "lockedByLcm";
    public static final String PROJECT_EXPLORER_ENTRY_LCM_PROCESS_STATUS = "lcmProcessStatus";
    public static final String PROJECT_EXPLORER_ENTRY_ACTUAL_STATUS_CODE = "actualStatusCode";
    public static final String PROJECT_EXPLORER_ENTRY_LOCKED_BY_LCM_STATUS = "locked_by_lcm";
    /**
     * The sync and refresh-failure keys sit among the ENTRY keys but carry no ENTRY prefix in
     * their constant names.
     */
    public static final String SYNC_RESULTS = "syncResults";
    public static final String SYNC_ERROR = "syncError";
    public static final String REFRESH_FAILURE_HEADER = "refreshFailureHeader";
    public static final String REFRESH_FAILURE_MESSAGE = "refreshFailureMessage";
    public static final String PROJECT_EXPLORER_ENTRY_IS_VERSIONING_AUTHORIZED = "isVersioningAuthorized";
    public static final String PROJECT_EXPLORER_ENTRY_IS_ENTRY_CREATION_AUTHORIZED = "isEntryCreationAuthorized";
    public static final String PROJECT_EXPLORER_ENTRY_IS_ENTRY_DELETION_AUTHORIZED = "isEntryDeletionAuthorized";
    public static final String PROJECT_EXPLORER_ENTRY_LOOK_UP_PARENT = "lookUpParent";

    /**
     * Codes 1 through 19 are declared in descending order with CREATE_ENTITY (14) placed last;
     * together they cover every integer from 1 to 19 exactly once, so a new code needs a value
     * outside that range to stay unique.
     */
    public static final int RELEASE_LOCK = 19;
    public static final int PUBLISH = 18;
    public static final int GENERATE_ADB_FILE = 17;
    public static final int COMPILE = 16;
    public static final int GENERATE_REPORT = 15;
    public static final int PREVIEW = 13;
    public static final int REFRESH = 12;
    public static final int PASTE = 11;
    public static final int COPY = 10;
    public static final int CUT = 9;
    public static final int RENAME = 8;
    public static final int CANCEL_CHECK_OUT = 7;
    public static final int UPDATE = 6;
    public static final int CHECK_IN = 5;
    public static final int CHECK_OUT = 4;
    public static final int DELETE_ENTRY = 3;
    public static final int CREATE_NEW_FOLDER = 2;
    public static final int CREATE_NEW_FILE = 1;
    public static final int CREATE_ENTITY = 14;

    /**
     * NEW_OBJECT_OPERATION (100) and CREATE_NEW_BUSINESS_TERMS (400) stand apart from both the 1
     * to 19 run and the run that follows.
     */
    public static final int NEW_OBJECT_OPERATION = 100;
    public static final int CREATE_NEW_BUSINESS_TERMS = 400;
    /**
     * The constants from here through CREATE_NEW_REASON_CODE_LIST take every value from 30 to 43
     * once, except CREATE_NEW_DECISION_MODEL, which is 999; IS_UNIQUE_PROJECT_ITEM_NAME (36)
     * shares this run although its name is not a create or import action.
     */
    public static final int CREATE_NEW_DECTREE = 30;
    public static final int CREATE_NEW_DECFLOW = 31;
    public static final int CREATE_NEW_RULESET = 32;
    public static final int CREATE_NEW_FUNCTION = 33;
    public static final int CREATE_NEW_PMML_SCORECARD = 34;
    public static final int CREATE_NEW_FSML_DECISION_TREE = 35;
    public static final int IS_UNIQUE_PROJECT_ITEM_NAME = 36;
    public static final int CREATE_NEW_DECISION_TABLE = 37;
    public static final int CREATE_NEW_DECISION_MODEL = 999;
    public static final int CREATE_NEW_SCOREMODEL = 38;

    /**
     * Import codes are 39, 40, 42 and 43; 41 is held by CREATE_NEW_REASON_CODE_LIST below, so the
     * import values are not contiguous.
     */
    public static final int IMPORT_ENTITY = 39;
    public static final int IMPORT_PMML_MINING_MODEL = 40;
    public static final int IMPORT_SAS_PROGRAM = 42;
    public static final int IMPORT_JPMML_MODEL = 43;

    public static final int CREATE_NEW_REASON_CODE_LIST = 41;

    /**
     * The constant for the template display path ends in TEMPLATE_DISP_PATH, but its value is
     * spelled out in full as templateDisplayPath.
     */
    public static final String PROJECT_EXPLORER_COMMAND_ID = "commandId";
    public static final String PROJECT_EXPLORER_TEMPLATES = "templates";
    public static final String PROJECT_EXPLORER_TEMPLATE_PATH = "templatePath";
    public static final String PROJECT_EXPLORER_TEMPLATE_DISP_PATH = "templateDisplayPath";

    /**
     * These list attributes are camelCase values that begin with "is", and the bookmark one is
     * spelled isProjectBookMarked with a capital M.
     */
    public static final String PROJECT_EXPLORER_LIST_ATTR_IS_VERSION_CONTROLLED = "isVersionControlled";
    public static final String PROJECT_EXPLORER_LIST_ATTR_IS_BOOK_MARKED = "isProjectBookMarked";
    public static final String PROJECT_EXPLORER_LIST_ATTR_IS_PVT_WORKSPACE_USED = "isPrivateWorkspaceUsed";
    public static final String PROJECT_EXPLORER_LIST_ATTR_IS_RENAME_ALLOWED = "isRenameAllowed";
    public static final String PROJECT_EXPLORER_LIST_ATTR_IS_PROJECT_NEW = "isProjectNew";

    public static final String PROJECT_EXPLORER_LOCATION_TO_RENAME = "locationToRename";
    public static final String PROJECT_EXPLORER_OLD_DISPLAY_NAME = "oldDisplayName";
    public static final String PROJECT_EXPLORER_NEW_DISPLAY_NAME = "newDisplayName";
    /**
     * The six keys whose values start with elm_ (new file name, description, template, folder
     * name, check-in comments and check-in sub-instances) are the only ones in the file with that
     * prefix; neighbouring keys such as newFileLocation and directoryLocation have none.
     */
    public static final String PROJECT_EXPLORER_NEW_FILE_NAME = "elm_fileName";
    public static final String PROJECT_EXPLORER_NEW_FILE_DESCRIPTION = "elm_fileDescription";
    public static final String PROJECT_EXPLORER_TEMPLATE_FOR_NEW_FILE = "elm_templates";
    public static final String PROJECT_EXPLORER_NEW_FILE_LOCATION = "newFileLocation";
    /**
     * The NEW_FOLDER_LOCATION constant's value is directoryLocation, not a name containing
     * "folder".
     */
    public static final String PROJECT_EXPLORER_NEW_FOLDER_LOCATION = "directoryLocation";
    public static final String PROJECT_EXPLORER_NEW_FOLDER_DISPLAY_NAME = "elm_folderName";
    public static final String PROJECT_EXPLORER_CHECK_IN_COMMENTS = "elm_checkInComments";
    public static final String PROJECT_EXPLORER_CHECK_IN_SUBINSTANCES = "elm_checkInSubInstances";
    /**
     * This "refresh" string and the REFRESH code 12 above are unrelated: one is a string key, the
     * other an int code.
     */
    public static final String PROJECT_EXPLORER_REFRESH = "refresh";
    public static final String PROJECT_EXPLORER_TARGET_LOCATION = "targetLocation";
    public static final String PROJECT_EXPLORER_OPERATION = "operation";
    public static final String PROJECT_EXPLORER_NEW_ENTRY_LOCATION = "newEntryLocation";
    public static final String IS_IMPLICITLY_VERSIONED = "isImplicitlyVersioned";

    public static final String PROJECT_EXPLORER_VIEW_ID = "viewId";
    public static final String PROJECT_EXPLORER_NODE_PATH = "nodePath";
    public static final String PROJECT_EXPLORER_SECTION_NAME = "sectionName";
    public static final String PROJECT_EXPLORER_IS_SUBINSTANCE_STORED_SEPARATELY = "isSubInstanceStoredSeparately";
    public static final String PROJECT_EXPLORER_YET_TO_BE_SAVED = "yetToBeSaved";

    public static final String PROJECT_EXPLORER_IS_TOC_NODE = "isTocNode";

    public static final String PROJECT_EXPLORER_OPEN_STATE = "openState";

    /**
     * The four default comments are whole phrases sharing the text "IMPLICIT VERSIONING: "
     * followed by the operation, unlike the single-word keys around them.
     */
    public static final String PROJECT_EXPLORER_DEFAULT_RENAME_COMMENT = "IMPLICIT VERSIONING: Rename";
    public static final String PROJECT_EXPLORER_DEFAULT_NEW_FILE_CREATION_COMMENT = "IMPLICIT VERSIONING: New File Creation";
    public static final String PROJECT_EXPLORER_DEFAULT_DELETE_COMMENT = "IMPLICIT VERSIONING: Delete";
    public static final String PROJECT_EXPLORER_DEFAULT_CONFIGURE_PROJECT_COMMENT = "IMPLICIT VERSIONING: Configure Project";

    /**
     * "Categories" is capitalised, unlike the template keys that follow, so case-sensitive
     * matching must use it exactly as written.
     */
    public static final String PROJECT_EXPLORER_TEMPLATE_CATEGORIES = "Categories";
    public static final String PROJECT_EXPLORER_TEMPLATE_CATEGORY = "projectTemplateCategory";
    public static final String PROJECT_EXPLORER_PROJECT_TEMPLATE = "projectTemplate";
    public static final String PROJECT_EXPLORER_PROJECT_TEMPLATE_DESCRIPTION = "projectTemplateDescription";
    public static final String PROJECT_EXPLORER_PROJECT_TEMPLATE_LOCATION = "projectTemplateLocation";
    public static final String PROJECT_EXPLORER_PROJECT_TEMPLATE_BOM_REQUIRED = "projectTemplateBomRequired";
    public static final String PROJECT_EXPLORER_PROJECT_TEMPLATE_CONFIG_PAGES = "projectTemplateConfigPages";
    /**
     * The value projectWasCheckedOut carries an "ed" that the constant name, ending in CHECK_OUT,
     * lacks.
     */
    public static final String PROJECT_EXPLORER_PROJECT_WAS_CHECK_OUT = "projectWasCheckedOut";
    public static final String PROJECT_EXPLORER_CONFIG_PAGE_PATH = "configPagePath";
    /**
     * xmlBomList pairs with xmlBom, and javaBomList with javaBom below, while externalBom and
     * removedBomList have no partner key.
     */
    public static final String PROJECT_EXPLORER_XML_BOM_LIST = "xmlBomList";
    public static final String PROJECT_EXPLORER_EXTERNAL_BOM = "externalBom";
    public static final String PROJECT_EXPLORER_XML_BOM = "xmlBom";
    public static final String PROJECT_EXPLORER_RMA_CLASS = "rmaClass";
    public static final String PROJECT_EXPLORER_RMA_ENUMERATION = "rmaEnumeration";
    public static final String PROJECT_EXPLORER_RMA_CLASS_PROPERTY = "rmaClassProperty";
    public static final String PROJECT_EXPLORER_RMA_CLASS_PROPERTY_NAME = "rmaClassPropertyName";
    public static final String PROJECT_EXPLORER_RMA_CLASS_PROPERTY_TYPE = "rmaClassPropertyType";
    public static final String PROJECT_EXPLORER_PROJECT_LOCATION = "projectLocation";
    public static final String PROJECT_EXPLORER_PROJECT_NAME = "projectName";
    /**
     * IS_PROJECT_CIRCULAR_REFERENCED and IS_IMPLICITLY_VERSIONED above are declared without the
     * PROJECT_EXPLORER prefix, so a search by that prefix alone misses both.
     */
    public static final String IS_PROJECT_CIRCULAR_REFERENCED = "isProjectCircularReferenced";
    public static final String PROJECT_EXPLORER_AVAILABLE_PROJECT_LIST = "availableProjectList";
    public static final String PROJECT_EXPLORER_SUB_PROJECT_LIST = "subProjectList";
    public static final String PROJECT_EXPLORER_REMOVED_BOM_LIST = "removedBomList";
    public static final String PROJECT_EXPLORER_USER_LIST = "userList";
    public static final String PROJECT_EXPLORER_USER = "user";
    public static final String PROJECT_EXPLORER_USER_PERMISSION = "userPermission";
    public static final String PROJECT_EXPLORER_PERMISSION_LIST = "permissionList";
    public static final String PROJECT_EXPLORER_PERMISSION_ASSIGNED = "permissionAssigned";
    public static final String PROJECT_EXPLORER_INVALID_SUB_PROJECT_INFO = "invalidSubProjectInfo";
    public static final String PROJECT_EXPLORER_DIRECTORY_PATH = "projectDirectoryPath";

    /**
     * From here several values start with a capital letter (UniqueCheck, BomDeleteInfo,
     * BomDeleteEntry, BomLocation, ClassName), while the attributes isUnique and errorMessage stay
     * camelCase.
     */
    public static final String PROJECT_EXPLORER_UNIQUE_CHECK_ELEMENT = "UniqueCheck";
    public static final String PROJECT_EXPLORER_IS_UNIQUE_ATTR = "isUnique";
    public static final String PROJECT_EXPLORER_JAVA_BOM_LIST = "javaBomList";
    public static final String PROJECT_EXPLORER_JAVA_BOM = "javaBom";
    /**
     * The two command values are spelled exactly like their constant names, in upper case, and are
     * the only values in this class equal to their own identifiers.
     */
    public static final String CMD_DELETE_BOM_CLASS = "CMD_DELETE_BOM_CLASS";
    public static final String CMD_DELETE_UNDEFINED_BOM_CLASS = "CMD_DELETE_UNDEFINED_BOM_CLASS";
    public static final String PROJECT_EXPLORER_JAVA_ERROR_BOM_ELEMENT = "javaErrorBom";
    public static final String PROJECT_EXPLORER_UNDEFINED_CLASS_ELEMENT = "undefinedClass";
    public static final String PROJECT_EXPLORER_BOM_DELETE_INFO_ELEMENT = "BomDeleteInfo";
    public static final String PROJECT_EXPLORER_BOM_DELETE_ENTRY_ELEMENT = "BomDeleteEntry";
    public static final String PROJECT_EXPLORER_BOM_LOCATION_ELEMENT = "BomLocation";
    public static final String PROJECT_EXPLORER_CLASS_NAME_ELEMENT = "ClassName";
    public static final String PROJECT_EXPLORER_UNADDED_CLASS_LIST_ELEMENT = "unaddedClassList";
    public static final String PROJECT_EXPLORER_UNADDED_CLASS_ELEMENT = "unaddedClass";
    public static final String PROJECT_EXPLORER_ERROR_MESSAGE_ATTR = "errorMessage";

    public static final String PROJECT_EXPLORER_IMPORT_DATA = "importData";

    /**
     * The project name has no leading slash, while the folder path that follows has one.
     */
    public static final String PROJECT_EXPLORER_DECISION_EXECUTOR_PROJECT_NAME = "Decision Executor";
    public static final String PROJECT_EXPLORER_DECISION_EXECUTOR_FOLDER = "/Decision Executor Folder";
    /**
     * This path is the Decision Executor folder path followed by "/Default Java Business Object
     * Model", so a change to the folder constant needs a matching change here.
     */
    public static final String PROJECT_EXPLORER_DEFAULT_JAVA_BOM_FILE = "/Decision Executor Folder/Default Java Business Object Model";

    /**
     * Uses the same file name as the Decision Executor default Java BOM path but under "/Common DM
     * Project Folder", so the two paths differ only in their folder segment.
     */
    public static final String PROJECT_EXPLORER_COMMON_DM_JAVA_BOM_FILE = "/Common DM Project Folder/Default Java Business Object Model";
}
