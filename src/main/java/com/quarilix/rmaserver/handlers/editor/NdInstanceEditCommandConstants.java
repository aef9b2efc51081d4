/*
 * Holds the shared vocabulary of the instance edit command handler as compile-time constants:
 * short command codes, string request-parameter keys and their accepted values, toolbar action
 * names, XML element and attribute names, cache keys and int repository versioning types. The
 * class has no state and no methods, and every member is public static final with a constant
 * initializer. Java inlines such constants into each class that reads them, so changing a value
 * needs every reader to be recompiled. The command codes widen to the int taken by
 * NdInstanceEditCommandData.setCommandCode and returned by getCommandCode, so they can serve
 * directly as case labels in a switch on that int.
 */
package com.quarilix.rmaserver.handlers.editor;

/**
 * Constants used by instance edit cmd handler.
 * 
 */
public class NdInstanceEditCommandConstants {
	/**
	 ************************* Predefined Command Codes *****************
	 */
	/*
	 *	Commands to Handle Server View Instances
	 */
	public static final short CREATE_SERVER_VIEW_CMD = 0;
	/**
	 * The view commands run 0 through 11 with no gaps. A new code must not reuse any value below,
	 * because no two command constants here share a number and a switch with two equal case labels
	 * does not compile.
	 */
	public static final short VIEW_CMD = 1;
	public static final short VIEW_VERSIONED_CMD = 2;
	public static final short VIEWEXISTING_CMD = 3;
    public static final short EDIT_CMD = 4;
    public static final short CANCEL_EDIT_CMD = 5;
    public static final short SAVE_CMD = 6;
    public static final short SAVEAS_CMD = 7;
	public static final short VIEW_SUBINSTANCE_CMD = 8;
	public static final short VIEW_TRANSIENT_QUERY_CMD = 9;
	public static final short GOTO_PARENT_VIEW_CMD = 10;
    public static final short VIEW_SUBINSTANCE_RANDOM_LEVEL_CMD = 11;

    /**
     * These three are placed with the view commands but are numbered out of sequence (12, 19 and
     * 33). Order in the file therefore says nothing about the numeric value, so check the whole
     * list before picking a new code.
     */
    public static final short GENERATE_REPORT_CMD = 12;
	public static final short UPLOAD_FILE_CMD = 19;
    public static final short GET_INSTANCEPATH_FOR_RESOURCEID_CMD = 33;


	/**
	 * Codes 13 to 18 are listed out of numeric order. For example, HISTORY_DIRECT_CMD is 18 while
	 * VERSION_LIST_CMD is 17.
	 */
	public static final short FIELD_UPDATE_CMD = 13;
    public static final short HISTORY_CMD = 14;
    public static final short HISTORY_DIRECT_CMD = 18;
    public static final short VERSION_LIST_CMD = 17;
    public static final short FIX_LINKING_ERRORS_CMD = 15;
    public static final short IGNORE_LINKING_ERRORS_CMD = 16;
	/**
	 * The single-item list operations take 20 to 26. Cut, copy and paste continue at 30 to 32, and
	 * can-paste jumps to 35, so 34 is taken by no constant in this class.
	 */
	public static final short LIST_ITEM_ADD_CMD = 20;
	public static final short LIST_ITEM_DELETE_CMD = 21;
	public static final short LIST_ITEM_MOVE_UP_CMD = 22;
	public static final short LIST_ITEM_MOVE_DOWN_CMD = 23;
	public static final short LIST_ITEM_UPDATE_CMD = 24;
	public static final short LIST_ITEM_INSERT_BEFORE_CMD = 25;
	public static final short LIST_ITEM_INSERT_AFTER_CMD = 26;
	public static final short LIST_ITEM_CUT_CMD = 30;
	public static final short LIST_ITEM_COPY_CMD = 31;
	public static final short LIST_ITEM_PASTE_CMD = 32;
	public static final short LIST_ITEM_CAN_PASTE_CMD = 35;
	/**
	 * The multi-item operations on the next three lines take 27 to 29. This is why the single-item
	 * cut, copy and paste codes start at 30.
	 */
	public static final short LIST_ITEMS_DELETE_CMD = 27;
	public static final short LIST_ITEMS_MOVE_BEFORE_CMD = 28;
	public static final short LIST_ITEMS_MOVE_AFTER_CMD = 29;
	/**
	 * The last three list codes continue at 36 to 38, after the can-paste code 35. Note that the
	 * final two names lack the _CMD suffix but are still command codes of the same short type.
	 */
	public static final short LIST_ITEMS_INSERT_CMD = 36;
	public static final short LIST_ITEMS_GET_ADD_OPTIONS = 37;
	public static final short REGENERATE_LIST_NODES = 38;


	
	/**
	 * The checkout and lock commands sit in their own block, 70 to 75. No constant in this class
	 * takes a value from 39 to 69.
	 */
	public static final short CHECKOUT_CMD = 70;
	public static final short CANCEL_CHECKOUT_CMD = 71;
	public static final short CHECK_IN_CMD = 72;
	public static final short PROMOTE_CMD = 73;
	public static final short RELEASE_LOCK_CMD = 74;
	public static final short RELEASE_SUBINSTANCE_LOCK_CMD = 75;
	
	/**
	 * The query, filter, sort and compare commands take 91 to 95. The code 127 below is the
	 * highest command value in the class.
	 */
	public static final short GET_TYPE_CMD = 91;
	public static final short GET_IS_MODIFIED_CMD = 92;
	public static final short FILTER_TABLE_NODE_CMD = 93;
    public static final short SORT_TABLE_NODE_CMD = 94;
    public static final short UPDATE_FIELDS_LINE_BY_LINE_COMPARE_CMD=95;

	public static final short ND_GET_CHANGELOG_PAYLOAD_CMD = 127;

	/**
	 * The keys from here to the end of the file are compared as Java strings, so matching is
	 * case-sensitive and depends on the exact spelling. For example, ELEMENT_ID_PARAM is
	 * "elemIdParam" with a lowercase first letter, while most other keys begin with a capital.
	 */
	public static final String COMMAND_CODE_PARAM = "CommandCodeParam";
	public static final String CHECKIN_COMMENT_PARAM = "CommentParam";
	public static final String CHECKIN_SUBINSTANCES_PARAM = "SubInstancesParam";
	public static final String NODE_PATH_PARAM = "NodePathParam";
	public static final String ELEMENT_ID_PARAM = "elemIdParam";
	public static final String NODE_VALUE_PARAM = "NodeValueParam";
	public static final String INSTANCE_PATH_PARAM = "InstancePathParam";
	public static final String RESOURCE_ID_PARAM = "ResourceIdParam";
	public static final String TEMPLATE_PATH_PARAM = "TemplatePathParam";
	public static final String INSTANCE_SECTION_PARAM = "InstanceSectionNameParam";
	public static final String TARGET_NODE_PATH_PARAM = "TargetInstancePathParam";
	public static final String TARGET_INSTANCE_SECTION_PARAM = "TargetInstanceSectionNameParam";
	public static final String TEMPLATE_DISPLAY_NAME_PARAM = "TemplateDisplayNameParam";
	public static final String IGNORE_LINKING_ERRORS_PARAM = "IgnoreLinkingErrorsParam";
	/**
	 * The three launch-mode value constants further down are "preview", "default" and "splitview".
	 */
	public static final String LAUNCH_MODE_PARAM  = "LaunchMode";
	public static final String INSTANCE_VERSION_PARAM = "InstanceVersionParam";
    public static final String TARGET_DIR_LOCATION_PARAM = "TargetDirLocationParam";
    public static final String SAVEAS_NAME_PARAM = "SaveAsNameParam";
    public static final String INSTANCE_STORED_SEPARATELY_PARAM = "InstanceStoredSeparatelyParam";
    public static final String INSTANCE_EDIT_TOOLBAR_ACTION_PARAM = "edit_toolbar_action";
    public static final String STORED_SEP_NODE_PATH_PARAM = "StoredSeparatelyNodePathParam";
    public static final String STORED_SEP_SECTION_NAME_PARAM = "StoredSeparatelySectionNameParam";
    public static final String SUBINSTANCE_VERSION_PARAM = "SubInstanceVersionParam";
    /**
     * The stored key is "PrimaryViewIdParam", which differs from the constant's name. Requests
     * must therefore send that exact key.
     */
    public static final String VIEWID_TO_CLONE_PARAM = "PrimaryViewIdParam";
    public static final String ADD_POSITION_PARAM = "addPositionParam";
    /**
     * The three constants that follow are the status values named for this key: "reportCompleted",
     * "reportGenerationInProgress" and "cleared".
     */
    public static final String REPORT_GEN_STATUS_PARAM = "reportStatus";
    public static final String REPORT_GEN_STATUS_COMPLETED_VALUE = "reportCompleted";
	public static final String REPORT_GEN_STATUS_IN_PROGRESS_VALUE = "reportGenerationInProgress";
	public static final String REPORT_GEN_STATUS_CLEARED_VALUE = "cleared";
    public static final String EDIT_INSTANCE_DIRECTLY_PARAM = "EditInstanceDirectlyParam";
    public static final String NEW_LIST_NODES_COUNT_PARAM = "newListCountParam";
    public static final String ROW_DISPLAY_VALUES_PARAM = "RowDisplayValues";
    public static final String TABLE_NODE_FILTER_OPERATOR_PARAM = "TableNodeFilterOperatorParam";
    public static final String TABLE_NODE_FILTER_OPERAND_PARAM = "TableNodeFilterOperandParam";
    public static final String TABLE_NODE_FILTER_COLUMN_NO_PARAM = "TableNodeFilterColumnNoParam";
    public static final String TABLE_NODE_FILTER_NO_PARAM = "TableNodeFilterNoParam";
    /**
     * The filter group is made of a key for operator, operand, column number and filter number,
     * plus the "TableNodeFilter" key itself. The sort group further down follows the same pattern.
     */
    public static final String TABLE_NODE_FILTER = "TableNodeFilter";
    public static final String CURRENT_INSTANCE_PATH = "CurrentInstancePath";
	public static final String INSTANCE_PATH = "InstancePath";
	public static final String DATA = "data";
	public static final String PROJECT_PATH = "ProjectPath";
	public static final String CURRENT_SUBINSTANCE_PATH = "CurrentSubInstancePath";
	public static final String FILTER_NODE_PATH_LIST  = "FilterNodePathList";
    /**
     * The value contains a space and is all lowercase, so a comparison must match "show all"
     * exactly.
     */
    public static final String BOOLEAN_FILTER_SHOW_ALL = "show all";

	public static final String TABLE_NODE_SORT_COLUMN_NO_PARAM = "TableNodeSortColumnNoParam";
	public static final String TABLE_NODE_SORT_ORDER_PARAM = "TableNodeSortOrderParam";
	public static final String TABLE_NODE_SORT = "TableNodeSort";
	public static final String TABLE_NODE_SORT_VAL_ASC = "asc";
	/**
	 * The descending value is the three-letter string "des", not "desc". Any comparison against
	 * the sort order must use this exact literal.
	 */
	public static final String TABLE_NODE_SORT_VAL_DESC = "des";
	public static final String SORT_NODE_PATH_LIST = "SortNodePathList";

	/**
	 * Note the key "splitview_primary_view_id" uses underscores. It is different from
	 * VIEWID_TO_CLONE_PARAM, whose value is "PrimaryViewIdParam".
	 */
	public static final String INSTANCE_EDIT_SPLIT_VIEW_PRIMARTY_VIEW_ID = "splitview_primary_view_id";       	
	public static final String INSTANCE_EDIT_WORKING_COPY_STR = "WorkingCopy";
	public static final String INSTANCE_EDIT_HISTORY_STR = "History";
	public static final String INSTANCE_EDIT_LOCAL_VERSION_STR = "LocalVersion";
	public static final String INSTANCE_EDIT_BASE_VERSION_STR = "BaseVersion";
	public static final String INSTANCE_EDIT_LATEST_IN_REPOSITORY__STR = "LatestInRepositoryVersion";
	public static final String INSTANCE_EDIT_LAUNCH_PREVIEW_MODE  = "preview";
	public static final String INSTANCE_EDIT_LAUNCH_DEFAULT_MODE  = "default";
	/**
	 * The value "splitview" is identical to INSTANCE_EDIT_TOOLBAR_SPLIT_VIEW. A string comparison
	 * cannot tell the launch mode apart from the toolbar action, so it only works when the context
	 * already fixes which one is meant.
	 */
	public static final String INSTANCE_EDIT_LAUNCH_SPLIT_VIEW_MODE  = "splitview";
	public static final String IS_IMPLICITLY_VERSIONED = "isImplicitlyVersioned";
	public static final String INSTANCE_EDIT_TOOLBAR_SAVE = "save";
	public static final String INSTANCE_EDIT_TOOLBAR_CHECKOUT = "checkout";
	public static final String INSTANCE_EDIT_TOOLBAR_CANCEL_EDIT = "cancelEdit";
	public static final String INSTANCE_EDIT_TOOLBAR_EDIT = "edit";
	public static final String INSTANCE_EDIT_TOOLBAR_CANCEL_CHECKOUT = "cancelcheckout";
	public static final String INSTANCE_EDIT_TOOLBAR_CHECKIN = "checkin";
	public static final String INSTANCE_EDIT_TOOLBAR_CLOSE = "close";
    public static final String INSTANCE_EDIT_TOOLBAR_SAVE_AS = "save_as";
    /**
     * The value "splitview_show" differs from "splitview" only by its suffix. A prefix test such
     * as startsWith("splitview") would match both, so comparisons must use equality.
     */
    public static final String INSTANCE_EDIT_TOOLBAR_SPLIT_VIEW = "splitview";
    public static final String INSTANCE_EDIT_TOOLBAR_SPLIT_VIEW_SHOW = "splitview_show";
	public static final String INSTANCE_EDIT_TOOLBAR_PROMOTE = "promote";
    public static final String INSTANCE_EDIT_SAVE_ON_CANCEL_EDIT_PARAM = "SaveOnCancelEdit";
    public static final String INSTANCE_EDIT_TOOLBAR_GOTO_PARENTVIEW = "gotoparentview";
    public static final String INSTANCE_EDIT_TOOLBAR_APPLY_FILTER = "applyFilter";
	/**
	 * This value "IEF_CONST_OP_InstanceClose" differs from INSTANCE_EDIT_TOOLBAR_CLOSE, which is
	 * "close". The two are separate identifiers.
	 */
	public static final String INSTANCE_EDIT_OP_CLOSE = "IEF_CONST_OP_InstanceClose";
	public static final String INSTANCE_FLOATING_TOOLBAR_ADD = "add";
	public static final String INSTANCE_FLOATING_TOOLBAR_ADD_BEFORE = "add_before";
	public static final String INSTANCE_FLOATING_TOOLBAR_ADD_AFTER = "add_after";
	public static final String INSTANCE_FLOATING_TOOLBAR_DELETE = "delete";
	public static final String INSTANCE_FLOATING_TOOLBAR_MOVE_BEFORE = "move_before";
	public static final String INSTANCE_FLOATING_TOOLBAR_MOVE_AFTER = "move_after";
	public static final String INSTANCE_FLOATING_TOOLBAR_DND = "dnd";
	/**
	 * The "ft_" prefix on the three floating-toolbar version actions keeps them distinct from the
	 * main toolbar values "checkout", "cancelcheckout" and "checkin".
	 */
	public static final String INSTANCE_FLOATING_TOOLBAR_CHECKOUT = "ft_checkout";
	public static final String INSTANCE_FLOATING_TOOLBAR_CANCEL_CHECKOUT = "ft_cancelcheckout";
	public static final String INSTANCE_FLOATING_TOOLBAR_CHECKIN = "ft_checkin";

	/**
	 * Here and in the three OBJECT_ keys below, each value is the same text as the constant's own
	 * name.
	 */
	public static final String REQUEST_INTROSPECTION = "REQUEST_INTROSPECTION";
	/**
	 * The names up to the blank line go with the versionHistory and workingCopyStatus elements.
	 * The group after the blank line goes with the versions and version elements. Both groups are
	 * plain element and attribute name strings.
	 */
	public static final String VERSION_HISTORY_XML_ELEMENT_VERSION_HISTORY = "versionHistory";
	public static final String VERSION_HISTORY_XML_ELEMENT_WORKING_COPY_STATUS = "workingCopyStatus";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_ALLOW_COMPARE = "allowCompare";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_IS_LOCALLY_CREATED = "isLocallyCreated";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_IS_INSTANCE = "isInstance";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_IS_CHECKED_OUT_BY_THIS_USER = "isCheckedOutByThisUser";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_BASE_VERSION_ID = "baseVersionId";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_OWNER = "owner";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_LAST_MODIFIED = "lastModified";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_STATUS = "status";
	
	public static final String VERSION_HISTORY_XML_ELEMENT_VERSIONS = "versions";	
	public static final String VERSION_HISTORY_XML_ELEMENT_VERSION = "version";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_NUMBER = "number";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_AUTHOR = "author";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_COMMENT = "comment";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_TIMESTAMP = "timestamp";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_DELETED = "isDeleted";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_LOCATION = "location";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_LCM_STATUS = "lcmStatus";
	public static final String VERSION_HISTORY_XML_ATTRIBUTE_IS_LCM_ENABLED = "isLcmEnabled";

	public static final String INSTANCE_TYPE_INFO = "instanceTypeInfo";
	public static final String INSTANCE_SCHEMA_TYPE_ATTRIBUTE = "schemaType";
	public static final String INSTANCE_SCHEMA_SUB_TYPE_ATTRIBUTE = "schemaSubType";
	public static final String INSTANCE_CONTENT_TYPE_ATTRIBUTE = "contentType";
	
	public static final String INSTANCE_INFO = "instanceInfo";
	public static final String INSTANCE_IS_MODIFIED = "isModified";
	public static final String SUBINSTANCE_STACK = "subinstanceStack";
	public static final String LINKING_FIX_PRIVILEGES_ELEMENT = "LinkerFixPrivileges";
	public static final String LINKING_FIX_CAN_USER_FIX_ATTR = "canUserFix";
	
	/**
	 * The separator is declared as a String, not a char. If it is passed to String.split, "." acts
	 * as a regular expression that matches any character, so it would need Pattern.quote there.
	 */
	public static final String NODE_SEPARATOR_CHAR = ".";		
	public static final String IS_LIST_ITEMS_PASTE_ALLOWED_ELEMENT  = "IsListItemsPasteAllowed";

	public static final String OBJECT_SMART_INTROSPECTION_STATE = "OBJECT_SMART_INTROSPECTION_STATE";
	public static final String OBJECT_XML_INTROSPECTION_CACHE = "OBJECT_XML_INTROSPECTION_CACHE";
	public static final String OBJECT_ALL_ELEMID_HASHTABLE = "OBJECT_ALL_ELEMID_HASHTABLE";
	
	/**
	 * The versioning types are int rather than short, and the values are 0, 1, 3 and 4. No
	 * constant in this class takes the value 2.
	 */
	public static final int REPOSITORY_VERSIONING_TYPE_UNKNOWN = 0;
	public static final int REPOSITORY_VERSIONING_TYPE_BVS = 1;
	public static final int REPOSITORY_VERSIONING_TYPE_SVN = 3;
	public static final int REPOSITORY_VERSIONING_TYPE_CC = 4;
	
	/**
	 * These two constants pair a dotted key "comparisonType" with the value string
	 * "ComparisonTargetTypeProjectEntities".
	 */
	public static final String COMPARISON_TYPE_NODE_PATH_PARAM = "comparisonType";
	public static final String COMPARISON_TYPE_NODE_VALUE_PARAM = "ComparisonTargetTypeProjectEntities";
	/**
	 * The target keys are dotted paths such as "target1.entityPath". They use the same "." as
	 * NODE_SEPARATOR_CHAR, so splitting one on that separator gives the target prefix and the
	 * field name.
	 */
	public static final String TARGET1_PATH_NODE_PATH_PARAM = "target1.entityPath";
	public static final String TARGET2_PATH_NODE_PATH_PARAM = "target2.entityPath";
	public static final String TARGET1_NAME_PARAM = "target1.entityName";
	public static final String TARGET1_DISPLAY_PATH_PARAM = "target1.entityDisplayPath";
	public static final String TARGET1_VERSION_NODE_PATH_PARAM = "target1.entityVersion";
	public static final String TARGET2_VERSION_NODE_PATH_PARAM = "target2.entityVersion";

}
