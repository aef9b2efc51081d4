/*
 * Collects compile-time constants for decision-table request handling: keys for view properties,
 * request parameter names, command names, names for result elements, attributes and JSON fields,
 * and several small int code groups. It holds no state and no methods. A class gets these values
 * by implementing the interface or naming it, and through the extended interface it also receives
 * that interface's constants. Many string values repeat across groups, such as "row", "label",
 * "status" and "canProfile", so an equal string does not show which constant produced it. The int
 * groups overlap as well: 1 is DIFFERENCE_DELETED, IMPORT_SUCCEEDED,
 * PROFILE_RESULT_REQUEST_TYPE_RANGE and DECTABLE_LAYOUT_SINGLE_AXIS_COLS.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.template.metaphor.NdDecisionMetaphorConstants;

/**
 * Interface fields are implicitly public, static and final, and each one here is a constant
 * expression, so javac copies its value into every class that uses it; after changing a value,
 * recompile those classes or they keep the old one. A field declared here with the same name as
 * one in NdDecisionMetaphorConstants hides that one for code that reaches it through this
 * interface.
 */
public interface NdRmaDecTableConstants extends NdDecisionMetaphorConstants {

	public static final String VIEW_PROPS_VIEW_MODEL_KEY = "viewPropertiesViewModelKey";	
	public static final String VIEW_PROPS_BASE_MODEL_KEY = "viewPropertiesBaseModelKey";	
	/**
	 * The value reads RmaInst while the constant name reads RMA_FILE; code comparing keys only
	 * ever sees the string, so renaming the constant changes nothing at runtime, while editing the
	 * string stops it matching anything stored under the old value.
	 */
	public static final String VIEW_PROPS_RMA_FILE_FOR_BASE_MODEL_KEY = "viewPropertiesRmaInstForBaseModelKey";	
	public static final String VIEW_PROPS_DATASET_KEY = "viewPropertiesDataSetKey";	
	public static final String VIEW_PROPS_PROFILER_KEY = "viewPropertiesProfilerKey";	

	/**
	 * Three distinct selector codes, 101 to 103, kept well above the 0 to 4 difference codes and
	 * the other small int groups in this interface, so a value from this group never equals one
	 * from those groups.
	 */
	public static final int ALL_CONDITION_GROUPS = 101;
	public static final int ONLY_ROW_CONDITION_GROUPS = 102;
	public static final int ONLY_COL_CONDITION_GROUPS = 103;

	//Constants for difference types for template changes
	public final static int DIFFERENCE_ADDED = 0;	  
	/**
	 * The difference codes run from 0 to 4 with no gaps, so a value v is one of them exactly when
	 * 0 <= v <= 4; DIFFERENCE_ADDED is 0, which is also the value of any int field that was never
	 * assigned.
	 */
	public final static int DIFFERENCE_DELETED = 1;	  
	public final static int DIFFERENCE_TYPE_CHANGED = 2; 
	public final static int DIFFERENCE_MODIFIED = 3;
	public final static int DIFFERENCE_ORDER_CHANGED = 4;

	//Commond Info
	public static final String ACTION_ID = "metaphor_table_rpc";
	public static final String REQUEST_PARAMETER_COMMAND_NAME = "commandName";
	public static final String REQUEST_PARAMETER_APPLET_ID = "appletId";
	public static final String REQUEST_PARAMETER_NODE_PATH = "nodePath";
	public static final String REQUEST_PARAMETER_INSTANCE_SECTION_NAME = "instanceSectionName";

	//Provider info
	public static final String REQUEST_PARAMETER_START_INDEX = "startIndex";
	public static final String REQUEST_PARAMETER_EXTENT = "extent";
	public static final String REQUEST_PARAMETER_ROW_START = "rowStart";
	public static final String REQUEST_PARAMETER_RETURN_TYPE = "returnType";
	public static final String REQUEST_PARAMETER_ROW_EXTENT = "rowExtent";

	// Modifier Info
	public static final String REQUEST_PARAMETER_COL_START = "colStart";
	public static final String REQUEST_PARAMETER_COL_EXTENT = "colExtent";
	public static final String REQUEST_PARAMETER_ADD_COUNT = "addCount";
	/**
	 * "row" is also the value of ELEMENT_NAME_ROW and ATTRIBUTE_NAME_ROW, and "column" on the next
	 * line equals ATTRIBUTE_NAME_COLUMN; each constant is separate, so editing one string leaves
	 * the others unchanged.
	 */
	public static final String REQUEST_PARAMETER_ROW = "row";
	public static final String REQUEST_PARAMETER_COLUMN = "column";
	public static final String REQUEST_PARAMETER_PLACEHOLDER_INDEX = "placeholderIndex";
	public static final String REQUEST_PARAMETER_CELL_VALUE_INDEX = "cellValueIndex";
	/**
	 * Same string as ELEMENT_NAME_VALUE.
	 */
	public static final String REQUEST_PARAMETER_VALUE = "value";
	public static final String REQUEST_PARAMETER_MVH_VALUES = "mvhValues";
	public static final String REQUEST_PARAMETER_TEMPLATE_DISPLAY_NAME = "templateDisplayName";
	public static final String REQUEST_PARAMETER_MOVE_UP = "moveUp";
	public static final String REQUEST_PARAMETER_BINDING_TYPE = "bindingType";
	public static final String REQUEST_PARAMETER_IS_DYNAMIC = "isDynamic";
	/**
	 * "col" differs from the "column" of REQUEST_PARAMETER_COLUMN, so the two name different
	 * parameters.
	 */
	public static final String REQUEST_PARAMETER_COL = "col";
	public static final String REQUEST_PARAMETER_OPTIONAL_COLUMN_NAME = "optionalColumnName";
	public static final String REQUEST_PARAMETER_TITLE = "title";
	public static final String REQUEST_PARAMETER_OPTIONAL_ROW_NAME = "optionalRowName";
	public static final String REQUEST_PARAMETER_CELL_GROUP_NAME = "cellGroupName";

	//PropertiesInfo Info
	public static final String REQUEST_PARAMETER_PROPERTY_PATH = "propertyPath";
	public static final String REQUEST_PARAMETER_PROPERTY_CLASS = "propertyClass";
	/**
	 * Together with propertyPath above, depth and maxDepth have the same strings as
	 * ATTRIBUTE_NAME_PROPERTY_PATH, ATTRIBUTE_NAME_DEPTH and ATTRIBUTE_NAME_MAX_DEPTH.
	 */
	public static final String REQUEST_PARAMETER_DEPTH = "depth";
	public static final String REQUEST_PARAMETER_MAX_DEPTH = "maxDepth";

	// Filter Info
	public static final String REQUEST_PARAMETER_FILTER = "filter";
	/**
	 * "filter" and "index" equal ELEMENT_NAME_FILTER and ATTRIBUTE_NAME_INDEX.
	 */
	public static final String REQUEST_PARAMETER_INDEX = "index";

	//DataSet Profiling Related
	public static final String REQUEST_PARAMETER_PROFILE_RESULT_REQUEST_TYPE = "profileResultRequestType";
	/**
	 * The parameter string is only "liveProfile", shorter than the constant name.
	 */
	public static final String REQUEST_PARAMETER_LIVE_PROFILE_ENABLED = "liveProfile";

	/**
	 * Same string as ATTRIBUTE_NAME_TABLE_LAYOUT.
	 */
	public static final String REQUEST_PARAMETER_TABLE_LAYOUT = "tableLayout";

	// Commands
	public static final String COMMAND_RENAME_TABLE_INSTANCE = "renameDecTableInstance";
	public static final String COMMAND_NAME_GET_TABLE_INFO = "getTableInfo";
	public static final String COMMAND_NAME_UPDATE_RETURN_TYPE = "updateReturnType";
	public static final String COMMAND_NAME_GET_VIEW_DATA = "getViewData";
	public static final String COMMAND_NAME_GET_RANGE_DATA = "getRangeData";
	public static final String COMMAND_NAME_DELETE_ROW = "deleteRow";
	public static final String COMMAND_NAME_DELETE_COLUMN = "deleteColumn";
	public static final String COMMAND_NAME_ADD_ROW = "addRow";
	/**
	 * Commands are matched by their string value, not by the constant name: this one is exactly
	 * "addRowMulitple" and COMMAND_NAME_ADD_COLUMN_MULTIPLE is exactly "addColumnMulitple", and a
	 * sender must use those strings as written.
	 */
	public static final String COMMAND_NAME_ADD_ROW_MULTIPLE = "addRowMulitple";
	public static final String COMMAND_NAME_ADD_COLUMN = "addColumn";
	public static final String COMMAND_NAME_ADD_COLUMN_MULTIPLE = "addColumnMulitple";
	public static final String COMMAND_NAME_MOVE_ROW_UP = "moveRowUp";
	public static final String COMMAND_NAME_MOVE_ROW_DOWN = "moveRowDown";
	public static final String COMMAND_NAME_MOVE_COLUMN_LEFT = "moveColumnLeft";
	public static final String COMMAND_NAME_MOVE_COLUMN_RIGHT  = "moveColumnRight";
	public static final String COMMAND_NAME_SET_CELL_PH_VALUE = "setCellPHValue";
	public static final String COMMAND_NAME_SET_MVH_VALUE = "setMVHValue";
	public static final String COMMAND_NAME_SELECT_CELL_FORMAT = "selectCellFormat";
	public static final String COMMAND_NAME_EXPORT_DT_DATA_IN_CSV = "exportDataInCSV";
	public static final String COMMAND_NAME_DELETE_CELL_VALUE = "deleteCellValue";
	public static final String COMMAND_NAME_REPOSITION_CELL_VALUE = "repositionCellValue";
	public static final String COMMAND_NAME_CUT_CELLS = "cutCells";
	public static final String COMMAND_NAME_COPY_CELLS = "copyCells";
	public static final String COMMAND_NAME_PASTE_CELLS = "pasteCells";
	public static final String COMMAND_NAME_CAN_PASTE_CELLS = "canPasteCells";
	public static final String COMMAND_NAME_GET_BINDINGS = "getBindings";
	public static final String COMMAND_NAME_GET_CELL_GROUP_PROPERTIES = "getCellGroupProperties";
	public static final String COMMAND_NAME_UPDATE_HEADER = "updateHeader";
	public static final String COMMAND_NAME_UPDATE_RULE_ID = "updateRuleId";

	// Filter
	public static final String COMMAND_NAME_GET_FILTER_SUGGESTIONS = "getFilterSuggestion";

	// Profiling
	public static final String COMMAND_NAME_CAN_PROFILE = "canProfile";
	public static final String COMMAND_NAME_START_PROFILING = "startProfiling";
	public static final String COMMAND_NAME_GET_PROFILING_STATUS = "getProfilingStatus";
	public static final String COMMAND_NAME_END_PROFILING = "endProfiling";
	public static final String COMMAND_NAME_SET_LIVE_PROFILE_ENABLED = "setLiveProfileEnabled";

	public static final String COMMAND_NAME_CLEAR_DATASET = "clearDataSet";
	/**
	 * The value is the singular "getProfileInfo" although the constant ends in INFOS; in the same
	 * way, COMMAND_NAME_GET_FILTER_SUGGESTIONS carries "getFilterSuggestion".
	 */
	public static final String COMMAND_NAME_GET_PROFILE_INFOS = "getProfileInfo";
	public static final String COMMAND_NAME_IS_DATASET_ATTACHED = "isDataSetAttached";
	public static final String COMMAND_NAME_REATTACH_DATASET = "reAttachDataSet";
	public static final String COMMAND_NAME_STOP_EDITING = "stopEditing";
	public static final String COMMAND_NAME_UPDATE_ACTION = "updateAction";
	public static final String COMMAND_NAME_GET_GUID_INFO = "getGuidInfo";

	//Elements
	public static final String ELEMENT_NAME_TABLE = "table";
	public static final String ELEMENT_NAME_METAPHOR = "metaphorName";

	//Cell Info
	public static final String ELEMENT_NAME_CELL = "cell";
	public static final String ELEMENT_NAME_ROW = "row";
	public static final String ELEMENT_NAME_ROWS = "rows";
	public static final String ELEMENT_NAME_TRANSFERABLE = "transferable";

	/**
	 * The first piece ends with a slash and the assets piece has one at both ends, so joining the
	 * URL constant, "p1", the assets constant and "a1" gives "rest/blaze/projects/p1/assets/a1", a
	 * relative path with no leading slash.
	 */
	public static final String DTRESTAPI_URL_STR_CONST = "rest/blaze/projects/";
	public static final String DTRESTAPI_ASSETS_STR_CONST = "/assets/";
	public static final String DTRESTAPI_DMP_APP_URL = "DMP_APP_URL";

	/**
	 * A relative path with no leading slash, so it resolves against whatever base it is appended
	 * to.
	 */
	public static final String DTHELPDOC_CONST_URL = "help/GUID-7DACF4B9-5274-4D15-9A47-DE59C2E1FE48.html";

	//Static table Info Elements
	public static final String ELEMENT_NAME_STATIC_TABLE_INFO = "staticTableInfo";
	/**
	 * The names come in plural and singular pairs, such as optionalRowNames and optionalRowName;
	 * the singular row and column name strings equal REQUEST_PARAMETER_OPTIONAL_ROW_NAME and
	 * REQUEST_PARAMETER_OPTIONAL_COLUMN_NAME.
	 */
	public static final String ELEMENT_NAME_OPTIONAL_ROW_NAMES = "optionalRowNames";
	public static final String ELEMENT_NAME_OPTIONAL_ROW_LABELS = "optionalRowLabels";
	public static final String ELEMENT_NAME_OPTIONAL_COLUMN_NAMES = "optionalColumnNames";
	public static final String ELEMENT_NAME_OPTIONAL_COLUMN_LABELS = "optionalColumnLabels";
	public static final String ELEMENT_NAME_OPTIONAL_ACTION_NAMES = "optionalActionNames";
	public static final String ELEMENT_NAME_OPTIONAL_ACTION_LABELS = "optionalActionLabels";
	public static final String ELEMENT_NAME_OPTIONAL_ROW_NAME = "optionalRowName";
	public static final String ELEMENT_NAME_OPTIONAL_ROW_LABEL = "optionalRowLabel";
	public static final String ELEMENT_NAME_OPTIONAL_COLUMN_NAME = "optionalColumnName";
	public static final String ELEMENT_NAME_OPTIONAL_COLUMN_LABEL = "optionalColumnLabel";
	public static final String ELEMENT_NAME_OPTIONAL_ACTION_NAME = "optionalActionName";
	public static final String ELEMENT_NAME_OPTIONAL_ACTION_LABEL = "optionalActionLabel";

	//Transferable Info elements
	public static final String TRANSFERABLE_CELLS = "transferableCells";
	public static final String ATTRIBUTE_NAME_CAN_PASTE = "canPaste";

	//Cell Value Info
	public static final String ELEMENT_NAME_VALUE = "value";

	//Rendering Info
	public static final String ELEMENT_NAME_RENDERING_INFO = "renderingInfo";

	//Editing Info
	public static final String ELEMENT_NAME_EDITING_INFO = "editingInfo";

	//Template Info
	public static final String ELEMENT_NAME_TEMPLATES_INFO = "templatesInfo";

	//Rendering Description Info
	public static final String ELEMENT_NAME_RENDERING_DESCRIPTION = "renderingDescription";
	/**
	 * "label" is also the value of ATTRIBUTE_NAME_LABEL, and "filter" below equals
	 * REQUEST_PARAMETER_FILTER, so one string names both the element and the attribute or
	 * parameter.
	 */
	public static final String ELEMENT_NAME_LABEL = "label";
	public static final String ELEMENT_NAME_VALUES = "values";
	public static final String ELEMENT_NAME_DATATYPES = "datatypes";
	public static final String ELEMENT_NAME_DATATYPE = "datatype";
	public static final String ELEMENT_NAME_FILTERS = "filters";
	public static final String ELEMENT_NAME_FILTER = "filter";
	public static final String ELEMENT_NAME_FILTER_STRING = "filterString";
	public static final String ELEMENT_NAME_FILTER_ERROR = "filterError";
	public static final String ELEMENT_NAME_FILTER_SUGGESTIONS = "filterSuggestions";

	//Editing Description Info
	public static final String ELEMENT_NAME_EDITING_DESCRIPTION = "editingDescription";
	public static final String ELEMENT_NAME_ALLOWED_VALUES = "allowedValues";
	public static final String ELEMENT_NAME_VALIDATION_INFO = "validationInfo";
	public static final String ELEMENT_NAME_REPEAT_INFO = "repeatInfo";
	public static final String ELEMENT_NAME_RULEINFOS = "ruleInfos";
	public static final String ELEMENT_NAME_RULEINFO = "ruleInfo";
	public static final String ATTRIBUTE_NAME_RULE_NAME = "ruleName";
	public static final String ATTRIBUTE_NAME_RULE_CREATION_DATE = "ruleCreationDate";

	//Bindings Info
	public static final String ELEMENT_NAME_BINDINGS = "bindings";
	public static final String ELEMENT_NAME_CELLGROUP = "cellGroup";
	public static final String ELEMENT_NAME_PROPERTY = "property";

	public static final String ATTRIBUTE_NAME_ENTITY_NAME = "entityName";
	public static final String ATTRIBUTE_NAME_LABEL = "label";
	public static final String ATTRIBUTE_NAME_LOCALIZED_LABEL = "localizedLabel";
	/**
	 * "cellgroupName" has a lower-case g, while REQUEST_PARAMETER_CELL_GROUP_NAME is
	 * "cellGroupName"; Java string comparison is case-sensitive, so the two never compare equal.
	 */
	public static final String ATTRIBUTE_NAME_CELLGROUP_NAME = "cellgroupName";
	public static final String ATTRIBUTE_NAME_CELLGROUP_TYPE = "cellgroupType";
	public static final String ATTRIBUTE_NAME_IS_ENTITY_DYNAMIC = "isEntityDynamic";
	public static final String ATTRIBUTE_NAME_IS_PROPERTY_DYNAMIC = "isPropertyDynamic";
	public static final String ATTRIBUTE_NAME_IS_BINDING_DYNAMIC = "isBindingDynamic";
	public static final String ATTRIBUTE_NAME_ALIGNMENT = "alignment"; 
	public static final String ATTRIBUTE_NAME_CLASS_NAME = "className";
	public static final String ATTRIBUTE_NAME_DISPLAY_NAME = "displayName";
	public static final String ATTRIBUTE_NAME_CELL_GROUP_ENTITY_SRL_TYPE = "cellgroupEntitySrlType";
	public static final String ATTRIBUTE_NAME_ENTITY_TYPE = "entityType";
	public static final String ATTRIBUTE_NAME_ENTITY_VALUE = "entityValue";
	public static final String ATTRIBUTE_NAME_PROPERTY_NAME = "propertyName";
	public static final String ATTRIBUTE_NAME_PROPERTY_PATH = "propertyPath";
	public static final String ATTRIBUTE_NAME_PERSISTENCE_STATE = "persistenceState";
	public static final String ATTRIBUTE_NAME_PROPERTY_ROLE = "propertyRole";
	public static final String ATTRIBUTE_NAME_IS_VALUE_TYPE = "isValueType";
	public static final String ATTRIBUTE_NAME_IS_ENUMERATION_TYPE = "isEnumerationType";
	public static final String ATTRIBUTE_NAME_MAX_DEPTH = "maxDepth";

	public static final String ATTRIBUTE_NAME_DEPTH = "depth";
	public static final String ATTRIBUTE_NAME_COUNT = "count";

	public static final String ATTRIBUTE_NAME_ENTITY_TYPE_VARIABLE = "variable";
	public static final String ATTRIBUTE_NAME_ISTYPETERMSET = "isTypeTermset";

	/**
	 * Unlike the name strings around it, this value contains a space and capitals, and any
	 * comparison with it needs that exact text.
	 */
	public static final String ATTRIBUTE_VALUE_ALL_ENTITIES = "All Entities";

	//Template Info
	public static final String ELEMENT_NAME_TEMPLATE_DISPLAY_NAME = "cellTemplateDisplayName";
	public static final String ELEMENT_NAME_ALLOWED_TEMPLATE_DISPLAY_NAMES = "allowedCellTemplateDisplayNames";

	//Attributes
	public static final String ATTRIBUTE_NAME_ISLINK = "isLink";
	public static final String ATTRIBUTE_NAME_ROW_COUNT = "rowCount";
	public static final String ATTRIBUTE_NAME_COLUMN_COUNT = "columnCount";
	public static final String ATTRIBUTE_NAME_ROW = "row";
	public static final String ATTRIBUTE_NAME_COLUMN = "column";
	public static final String ATTRIBUTE_NAME_UNFILTERED_ROW_COUNT = "unFilteredRowCount";
	public static final String ATTRIBUTE_NAME_UNFILTERED_COLUMN_COUNT = "unFilteredColumnCount";

	public static final String ATTRIBUTE_NAME_SHOW_RULE_IDS = "showRuleIds";
	public static final String ATTRIBUTE_NAME_IS_RULE_ID_EDITABLE = "isRuleIdEditable";

	public static final String GMT_RETURN_TYPE_TEMPLATE_NAME = "Action1";
	public static final String GMT_RETURN_COLUMN_LABEL = "Return";
	public static final String GMT_RETURN_TYPE_VH = "__GENERIC__ReturnTypeVH"; 

	//Link Info
	public static final String ELEMENT_NAME_LINKINFOS = "linkInfos";
	public static final String ELEMENT_NAME_LINKINFO = "linkInfo";
	public static final String ATTRIBUTE_NAME_LINK_LABEL = "linkLabel";
	public static final String ATTRIBUTE_NAME_LINK_PATH = "linkPath";
	public static final String ATTRIBUTE_NAME_LINK_INDEX = "linkIndex";
	public static final String ATTRIBUTE_NAME_ROLE = "role";

	//Diff Info
	public static final String ATTRIBUTE_NAME_DIFF_TYPE = "diffType";

	//Template Info
	public static final String ATTRIBUTE_NAME_ISEMPTY = "isEmpty";
	public static final String ATTRIBUTE_NAME_ISLABEL = "isLabel";
	public static final String ATTRIBUTE_NAME_ISEDITABLE = "isEditable";
	public static final String ATTRIBUTE_NAME_ISROWOPTIONAL = "isRowOptional";
	public static final String ATTRIBUTE_NAME_ISCOLUMNOPTIONAL = "isColumnOptional";
	public static final String ATTRIBUTE_NAME_ISINSTANTIATIONLIST = "isInstantiationList";
	public static final String ATTRIBUTE_NAME_ISINSTANTIATIONSELECTION = "isInstantiationSelection";
	public static final String ATTRIBUTE_NAME_HEADER_ORIENTATION = "headerOrientation";
	public static final String ATTRIBUTE_NAME_HAS_UNLIMITED_MAX = "hasUnlimitedMaximum";
	public static final String ATTRIBUTE_NAME_MAXIMUM = "maximum";
	public static final String ATTRIBUTE_NAME_MINIMUM = "minimum";

	//Table Info
	public static final String ATTRIBUTE_NAME_TABLE_LAYOUT = "tableLayout";
	public static final String ATTRIBUTE_NAME_COLUM_CONDITION_GROUP_COUNT = "columnConditionGroupCount";
	public static final String ATTRIBUTE_NAME_ROW_CONDITION_GROUP_COUNT = "rowConditionGroupCount";
	public static final String ATTRIBUTE_NAME_ACTION_GROUP_COUNT = "actionGroupCount";
	public static final String ATTRIBUTE_NAME_ROW_CONDITION_VALUE_COUNT = "rowConditionValueCount";
	public static final String ATTRIBUTE_NAME_COLUMN_CONDITION_VALUE_COUNT = "columnConditionValueCount";
	public static final String ATTRIBUTE_NAME_DYNAMIC_CONDITION_CELL_GROUP = "containAnyDynamicConditionCellGroup";
	public static final String ATTRIBUTE_NAME_DYNAMIC_CONDITION_COLUMN_CELL_GROUP = "containAnyDynamicConditionColumnCellGroup";
	public static final String ATTRIBUTE_NAME_DYNAMIC_CONDITION_ROW_CELL_GROUP = "containAnyDynamicConditionRowCellGroup";
	public static final String ATTRIBUTE_NAME_DYNAMIC_ACTION_CELL_GROUP = "containAnyDynamicActionCellGroup";
	public static final String ATTRIBUTE_NAME_HEADER_ROW_COUNT = "headerRowCount";
	public static final String ATTRIBUTE_NAME_HEADER_COLUMN_COUNT = "headerColumnCount";

	//Misc
	public static final String ATTRIBUTE_NAME_INDEX = "index";
	public static final String ATTRIBUTE_NAME_TYPE = "type";

	public static final String ERROR_PREFIX_CELL_VALUE = "cellValue";

	//DataSet import Status&Error message
	public static final String ELEMENT_NAME_TABLE_IMPORT = "import";
	/**
	 * Same string "status" as ATTRIBUTE_NAME_STATUS; the import error element is simply "error".
	 */
	public static final String ATTRIBUTE_NAME_IMPORT_STATUS = "status";
	public static final String ELEMENT_NAME_TABLE_IMPORT_ERR = "error";
	public static final String DT_ERROR_PREFIX = "DT_ERROR";
	public static final String TABLE_IMPORT_TASK = "ImportTask";
	public static final String COMMAND_NAME_CHECK_IMPORT_STATUS = "checkImportStatus";
	public static final String DATASET_IMPORT_STATUS = "DataSetImportStatus";
	public static final String DATASET_IMPORT_ERR = "DataSetImportErr";

	/**
	 * 0 means no outcome yet, 1 success and -1 failure; an int field never assigned holds 0 and
	 * therefore reads as IMPORT_NOT_STARTED.
	 */
	public static final int IMPORT_NOT_STARTED = 0;
	public static final int IMPORT_SUCCEEDED= 1;
	public static final int IMPORT_FAILED = -1;

	// ElementNames
	public static final String ELEMENT_NAME_RESULT = "result";
	public static final String ELEMENT_NAME_JSONDATA = "jsonData";

	// JSONNames
	public static final String JSON_NAME_INFOS = "infos";
	public static final String JSON_NAME_TOTAL_RECORDS = "totalRecords";
	public static final String JSON_NAME_TIMESTAMP = "timeCreated";

	// AttrNames
	public static final String ATTRIBUTE_NAME_STARTED = "started";
	public static final String ATTRIBUTE_NAME_PROGRESS = "progress";
	public static final String ATTRIBUTE_NAME_STATUS = "status";
	public static final String ATTRIBUTE_NAME_CANPROFILE = "canProfile";
	public static final String ATTRIBUTE_NAME_CHECKAGAIN = "checkAgain";
	public static final String ATTRIBUTE_NAME_PROFILE_STATUS = "profileStatus";

	// AttrValues
	public static final String ATTRIBUTE_VALUE_TRUE = "true";
	/**
	 * These match what Boolean.toString and String.valueOf produce for a boolean, so a rendered
	 * boolean compares equal to them; comparison is case-sensitive, so "True" matches neither.
	 */
	public static final String ATTRIBUTE_VALUE_FALSE = "false";

	// DataSet Profiling
	public static final int PROFILE_RESULT_REQUEST_TYPE_ALL = 0;
	/**
	 * The request types run from 0 to 3; ALL is 0, so an int left at its default equals
	 * PROFILE_RESULT_REQUEST_TYPE_ALL. The values 2 and 3 also appear in the difference codes.
	 */
	public static final int PROFILE_RESULT_REQUEST_TYPE_RANGE	=	1;
	public static final int PROFILE_RESULT_REQUEST_TYPE_2D_ROW	=	2;
	public static final int PROFILE_RESULT_REQUEST_TYPE_2D_COL	=	3;

	/**
	 * The layout codes start at 1, so the int default 0 matches neither layout. The value 2 here
	 * also equals PROFILE_RESULT_REQUEST_TYPE_2D_ROW and DIFFERENCE_TYPE_CHANGED, so the int alone
	 * does not say which group it belongs to.
	 */
	public static final int DECTABLE_LAYOUT_SINGLE_AXIS_COLS = 1;
	public static final int DECTABLE_LAYOUT_DOUBLE_AXIS = 2;
}
