/*
 * Shared constants for the score model handlers: command names, request parameter names, JSON
 * property and XML element and attribute names, bin and characteristic property names, undo state
 * names, diff colour keys, and names built on a generic prefix. Classes get them by implementing
 * the interface, as NdRmaScoreModelHandler does, so the names can be used unqualified. Every field
 * except VIEW_OPTIONS is a compile-time constant, which the compiler copies into each class that
 * reads it, so a changed value reaches those classes only once they are recompiled. camelCase,
 * snake_case and upper-case values sit side by side, and each value is kept exactly as written.
 */
package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import com.quarilix.template.repository.query.java.diff.NdDiffQueryOptionNames;

public interface NdRmaScoreModelConstants {
    /**
     * The value is camelCase, while most command values further down are snake_case.
     */
    String COMMAND_NAME_GET_RULEFLOW_INFO = "getRuleFlowInfo";

    // XML elements & attributes
    String ELEMENT_NAME_SCOREMODEL = "scoremodel";
    String ELEMENT_FLOW_ITEM_VIEW_ID = "flowItemViewId";

    String JSON_PROPERTY_BINS = "bins";
    String JSON_PROPERTY_BIN_RANGE_INFOS = "bin_range_Infos";
    String JSON_PROPERTY_BIN_TEMPLATE_INFO = "bin_template_info";
    String JSON_PROPERTY_BIN_EDIT_INFO = "bin_edit_info";
    String JSON_PROPERTY_CHARACTERISTICS = "chars";
    // json properties
    String JSON_PROPERTY_ENTITY_PATHS = "entityPaths";
    String JSON_PROPERTY_COMPILE_ERRORS = "compile_errors";
    String JSON_PROPERTY_IS_GENERIC_DECISION_FLOW = "isGenericDecisionFlow";
    String JSON_PROPERTY_IS_MODIFIED = "isModified";
    String JSON_PROPERTY_CLASS_NAME = "className";

    // commands
    String COMMAND_GET_VIEW_MODEL = "get_view_model";

    String COMMAND_GET_BIN = "get_bin";
    String COMMAND_MOVE_ROW = "move_row"; 
    String COMMAND_GET_MULTIPLE_BINS = "get_multiple_bins";
    String COMMAND_ADD_BIN = "add_bin";
    String COMMAND_ADD_SERIES_BIN = "add_series_bin";
    String COMMAND_GROUP_BIN = "group_bin";
    String COMMAND_DELETE_BIN = "delete_bin";

    /**
     * add_delete_char and delete_char are different strings, so one command name never matches the
     * other.
     */
    String COMMAND_ADD_DELETE_CHAR = "add_delete_char";
    String COMMAND_DELETE_CHAR = "delete_char";

    String COMMAND_ADD_BRANCH_FLOW_ELEMENT = "add_branch_flow_element";

    String COMMAND_CHANGE_CHAR_PROPERTY = "change_char_property";

    String COMMAND_CHANGE_RANGE_FIELD_VALUE = "change_range_field_value";
    String COMMAND_CHANGE_DOMAIN_FIELD_VALUE = "change_domain_field_value";

    String COMMAND_CHANGE_BIN_PROPERTY = "change_bin_property";

    String COMMAND_CUT_FLOW_ELEMENT = "cut_flow_element";
    String COMMAND_PASTE_FLOW_ELEMENT = "paste_flow_element";
    /**
     * cut_paste_flow_element is its own command value, separate from the cut_flow_element and
     * paste_flow_element strings above it.
     */
    String COMMAND_CUT_PASTE_FLOW_ELEMENT = "cut_paste_flow_element";
    String COMMAND_CUT_REPLACE_FLOW_ELEMENT = "cut_replace_flow_element";
    String COMMAND_DRAG_AND_DROP_FLOW_ELEMENT = "drag_and_drop_flow_element";
    String COMMAND_CHANGE_RANGE_BOUNDS = "change_range_bounds";
    String COMMAND_GET_ALL_CHARACTERISTICS = "get_all_characteristics";
    String COMMAND_REPLACE_FLOW_ELEMENT = "replace_flow_element";

    String COMMAND_UNDO = "undo";
    String COMMAND_REDO = "redo";
    String COMMAND_RENAME_SCORECARD = "rename_scorecard";

    /**
     * An upper-case value, unlike the snake_case command strings around it.
     */
    String COMMAND_VIEW_FLOW_ITEM = "VIEW_FLOW_ITEM";
    String COMMAND_PROPERTY_EDIT_ACTION = "property_edit_action";

    /**
     * A camelCase value, unlike the snake_case command strings declared above it.
     */
    String COMMAND_ADD_CHARACTERISTIC = "addCharacteristic";

    // commands
    String COMMAND_NAME_GET_BINDINGS = "getBindings";
    String COMMAND_NAME_GET_CELL_GROUP_PROPERTIES = "getCellGroupProperties";
    String COMMAND_SYNC_GENERIC_PARAMETERS = "syncGenericParameters";

    String COPIED_INSTANCE = "copied_instance";
    String SCOREMODEL_INSTANCE_KEY = "scoreModelInstanceKey";


    /**
     * The stored text is RULEFLOW_COMPOSITE_UNDO_MANAGER rather than a scoremodel-based string, so
     * any code using that same text refers to the same key.
     */
    String SCOREMODEL_UNDO_MANAGER = "RULEFLOW_COMPOSITE_UNDO_MANAGER";

    // XML elements & attributes
    String ELEMENT_NAME_BINDINGS = "bindings";
    String ELEMENT_NAME_CELLGROUP = "cellGroup";
    String ELEMENT_NAME_PROPERTY = "property";
    String ATTRIBUTE_NAME_PROPERTY_PATH = "propertyPath";
    String ATTRIBUTE_NAME_PERSISTENCE_STATE = "persistenceState";
    String ATTRIBUTE_NAME_CELLGROUP_NAME = "cellgroupName";
    String ATTRIBUTE_NAME_COUNT = "count";

    String ACTION_ID = "metaphor_table_rpc";
    /**
     * Its value is one of the command strings above; NdRmaScoreModelHandler reads it as a required
     * parameter.
     */
    String REQUEST_PARAMETER_COMMAND_NAME = "commandName";
    String COMMAND_CODE_PARAM = "CommandCodeParam";
    String REQUEST_PARAMETER_APPLET_ID = "appletId";
    String REQUEST_PARAMETER_DELETE_BEFORE_PASTE = "deleteBeforePaste";
    String REQUEST_PARAMETER_PARENT_NODE_PATH = "parentNodePath";
    String REQUEST_PARAMETER_PASTE_NODE_PATH = "pasteNodePath";
    String REQUEST_PARAMETER_NODE_PATH = "nodePath";
    String REQUEST_PARAMETER_REPLACE_NODE_PATH = "replaceNodePath";
    String REQUEST_PARAMETER_NODE_INDEX = "nodeIndex";
    String REQUEST_PARAMETER_CHAR_INDEX = "charIndex";
    String REQUEST_PARAMETER_BIN_INDEX = "binIndex";
    String REQUEST_PARAMETER_SRC_BIN_INDEX = "srcBinIndex";
    String REQUEST_PARAMETER_DEST_BIN_INDEX = "destBinIndex";
    String REQUEST_PARAMETER_SRC_ROW_INDEX = "srcRowIndex";
    String REQUEST_PARAMETER_DEST_ROW_INDEX = "destRowIndex";
    String REQUEST_PARAMETER_RANGE_INDEX = "rangeIndex";
    String REQUEST_PARAMETER_FIELD_INDEX = "fieldIndex";
    String REQUEST_PARAMETER_FIELD_VALUE = "fieldValue";
    String REQUEST_PARAMETER_FIELD_VALUES = "fieldValues";
    String REQUEST_PARAMETER_CHAR_INDICES = "charIndices";
    String REQUEST_PARAMETER_NEW_SCORECARD_NAME = "newScorecardName";
    String REQUEST_PARAMETER_CELL_GROUP_NAME = "cellGroupName";
    String REQUEST_PARAMETER_PROPERTY_PATH = "propertyPath";
    String REQUEST_PARAMETER_PROPERTY_CLASS = "propertyClass";
    String REQUEST_PARAMETER_DEPTH = "depth";
    String REQUEST_PARAMETER_MAX_DEPTH = "maxDepth";
    String REQUEST_PARAMETER_FILTER = "filter";
    String REQUEST_PARAMETER_BINDING_TYPE = "bindingType";
    String REQUEST_PARAMETER_TITLE = "title";
    String REQUEST_PARAMETER_ENTITY_TYPE = "entityType";
    String REQUEST_PARAMETER_ENTITY_VALUE = "entityValue";
    String REQUEST_PARAMETER_OPTIONAL_CHARACTERISTIC_NAME = "optionalCharacteristicName";
    String REQUEST_PARAMETER_TEMPLATE = "template";
    String REQUEST_PARAMETER_OLD_TEMPLATE = "old_template";
    String REQUEST_PARAMETER_ADDED_CHAR_LABELS = "addedCharLabels";
    String REQUEST_PARAMETER_DELETED_CHAR_LABELS = "deletedCharLabels";
    String REQUEST_PARAMETER_IS_RANGES = "isRanges";
    String REQUEST_PARAMETER_IS_DATA_TYPE_ENUM = "isDataTypeEnum";
    /**
     * oldfieldValue and oldfieldValues use a lower-case f, while fieldValue and fieldValues above
     * use a capital V.
     */
    String REQUEST_PARAMETER_FIELD_OLD_VALUE = "oldfieldValue";
    String REQUEST_PARAMETER_FIELD_OLD_VALUES = "oldfieldValues";
    String REQUEST_PARAMETER_LEFT_VALUE = "left_value";
    String REQUEST_PARAMETER_RIGHT_VALUE = "right_value";
    String REQUEST_PARAMETER_LEFT_INCLUSIVE = "left_inclusive";
    String REQUEST_PARAMETER_RIGHT_INCLUSIVE = "right_inclusive";
    /**
     * Paired with the left and right values declared just below.
     */
    String REQUEST_PARAMETER_BOUND_POSITION = "boundPosition";
    // the bound positions
    String REQUEST_PARAMETER_BOUND_POSITION_LEFT = "left";
    String REQUEST_PARAMETER_BOUND_POSITION_RIGHT = "right";
    String REQUEST_PARAMETER_PROPERTY_NAME = "property_name";
    String REQUEST_PARAMETER_PROPERTY_VALUE = "property_value";
    String REQUEST_PARAMETER_NODE_TEMPLATE = "nodeTemplate";
    String REQUEST_PARAMETER_FLOW_ITEM_PATH = "flowItemPath";
    String REQUEST_PARAMETER_START_VALUE = "start_value";
    String REQUEST_PARAMETER_STOP_VALUE = "stop_value";
    String REQUEST_PARAMETER_STEP_VALUE = "step_value";
    String REQUEST_PARAMETER_BOUNDS_TYPE = "bounds_type";
    /**
     * The parameter name is just type, the same text as the type keys in
     * NdRmaScoreModelDataConstants.
     */
    String REQUEST_PARAMETER_VARIABLE_DATA_TYPE = "type";
    // bound types
    int UPPER_BOUND_TYPE = 1;
    int LOWER_BOUND_TYPE = 2;

    // properties
    String CHAR_PROPERTY_DESCRIPTION = "description";
    /**
     * baselineScore is camelCase, while the other two characteristic property names are single
     * lower-case words.
     */
    String CHAR_PROPERTY_BASE_LINE_SCORE = "baselineScore";
    String CHAR_PROPERTY_LABEL = "label";
    //bin properties
    String BIN_PROPERTY_LABEL = "label";
    String BIN_PROPERTY_REASON_CODE_NAME = "reasonCodeName";
    String BIN_PROPERTY_SCORE_WEIGHT = "scoreWeight";
    String BIN_PROPERTY_PARTIAL_SCORE = "partialScore";
    String BIN_PROPERTY_UNEXPECTED = "isUnexpected";

    String ACTION_DATA_ELEM_UNDO_MGR = "UndoManager";
    String ACTION_DATA_ELEM_CAN_UNDO = "canUndo";
    String ACTION_DATA_ELEM_CAN_REDO = "canRedo";

    /**
     * Each value is a dotted key name, not a colour; the background keys end in background and the
     * foreground keys end in text.
     */
    String DIFF_ADDED_BACKGROUND_COLOR = "diffquery.color.add.background";
    String DIFF_DELETED_BACKGROUND_COLOR = "diffquery.color.delete.background";
    String DIFF_CHANGED_BACKGROUND_COLOR = "diffquery.color.change.background";
    String DIFF_POSITION_CHANGED_BACKGROUND_COLOR = "diffquery.color.orderchange.background";
    String DIFF_ADDED_FOREGROUND_COLOR = "diffquery.color.add.text";
    String DIFF_CHANGED_FOREGROUND_COLOR = "diffquery.color.change.text";
    String DIFF_POSITION_CHANGED_FOREGROUND_COLOR = "diffquery.color.orderchange.text";
    String DIFF_DELETED_FOREGROUND_COLOR = "diffquery.color.delete.text";
    /**
     * Not a compile-time constant: it is the same array object as
     * NdDiffQueryOptionNames.VIEW_OPTIONS, not a copy, and final fixes only the reference, so an
     * element written through either name is seen through both.
     */
    String[] VIEW_OPTIONS = NdDiffQueryOptionNames.VIEW_OPTIONS;

    String SM_ERROR_PREFIX = "SM_ERROR";
    String REQUEST_PARAMETER_INSTANCE_SECTION_NAME = "instanceSectionName";
    /**
     * Concatenation with this constant is folded at compile time, so GMT_PARAMETERS_VH is the
     * single string __GENERIC__ParametersVH.
     */
    String GMT_PREFIX = "__GENERIC__";
    String GMT_PARAMETERS_VH = GMT_PREFIX + "ParametersVH";
    /**
     * The same suffix as GMT_PARAMETERS_VH without the prefix, ParametersVH against
     * __GENERIC__ParametersVH, so the two never compare equal.
     */
    String GMT_PARAMETERS_LIST_VH = "ParametersVH";
    String GMT_PARAMETERS_NAME_VH = "ParameterNameVH";
    String GMT_PARAMETERS_TYPE_VH = "ParameterTypeVH";
    /**
     * Built the same way as GMT_PARAMETERS_VH: the prefix joined to AllowExpressionsVH, and on the
     * next line to ReasonCodeListVH.
     */
    String GSM_ALLOW_EXPRESSIONS_VH = GMT_PREFIX + "AllowExpressionsVH";
    String GSM_REASONCODELIST_VH = GMT_PREFIX + "ReasonCodeListVH";
}
