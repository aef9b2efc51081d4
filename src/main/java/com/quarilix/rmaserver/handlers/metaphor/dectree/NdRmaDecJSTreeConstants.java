package com.quarilix.rmaserver.handlers.metaphor.dectree;

/**
 * Contains Metaphor Decision Tree related constants on RMA server side
 *
 */
public class NdRmaDecJSTreeConstants {

    /**
     * Full repository path of the template that decision trees are built from; it is matched as
     * written, including the spaces in the folder names.
     */
    public static final String DECISION_JS_TREE_TEMPLATE_NAME =
        "/system/Business Terms Support Library Folder/Generic Templates/Generic Decision Tree Template";

    /**
     * Parameter name for ConditionVars in "get pool" metaphor command
     */
    public static final String CONDITION_VARS_PARAM = "ConditionVarsParam";
    /**
     * Parameter name for Action variables in "get pool" metaphor command
     */
    public static final String ACTION_VARS_PARAM = "ActionVarsParam";

    /**
     * XML tag name for variable description
     */
    public static final String DESCRIPTION = "description";

    /**
     * XML tag name for variable return type
     */
    public static final String RETURN_TYPE = "returntype";

    /**
     * XML tag name for function parameters
     */
    public static final String PARAMETERS = "parameters";

    /**
     * used when putting array of vars into an XML tag
     */
    public final static String VARS_SEPARATOR = ",";

    /**
     * used to distinguish variable name from its properties
     * in a string at var name place
     */
    public final static String VAR_PROPS_SEPARATOR = ":";

    /**
     * Prefix of the tree return type when the return type is enum
     */
    public static final String TYPE_ENUM_PREFIX = "enum(";

    /**
     * Suffix of the tree return type when the return type is enum
     */
    public static final String TYPE_ENUM_SUFFIX = ")";

    /* metaphor commands and their parameters */
    public static final String DECISION_TREE_RETURN_TYPES_CMD = "DecisionTreeReturnTypesCmd";
    /**
     * Command names the view sends to ask for the types a decision tree may return or take as
     * parameters.
     */
    public static final String DECISION_TREE_PARAMETER_TYPES_CMD = "DecisionTreeParameterTypesCmd";

    /**
     * Container and element tag names for the XML that carries the return types and parameter
     * types; each container wraps one element per type.
     */
    public static final String DTREE_RETURN_TYPES_CONTAINER = "DTreeReturnTypes";
    public static final String DTREE_RETURN_TYPE_ELEMENT = "DTreeReturnType";
    public static final String DTREE_PARAMETER_TYPES_CONTAINER = "DTreeParameterTypes";
    public static final String DTREE_PARAMETER_TYPE_ELEMENT = "DTreeParameterType";

    /**
     * Metaphor context ID under which the decision tree dataset is kept, separate from the one
     * used for validation.
     */
    public static final String DTREE_DATASET_CONTEXT_ID = "DTreeDatasetContextId";
    //metaphor context ID for decision tree validation
     public static final String DTREE_DATASET_FOR_VALIDATION_CONTEXT_ID =
         "DTreeValidationDatasetContextId";

    /**
     * Display name of the Action DecKey
     */
    public static final String ACTION_DECKEY_DISPLAY_NAME = "Action";

    /**
     * Action DecKey pathName for decision trees
     */
    public static final String ACTION_DECKEY_PATHNAME_RETURN_TYPE = "return";

    /**
     * Action DecKey pathName for decision trees
     */
    public static final String ACTION_DECKEY_PATHNAME_RETURN_VOID = "void";

    /**
     * Tree return type expected by the view when the return type is void
     */
    public static final String DTREE_RETURN_TYPE_VOID = "void";
    /**
     * Type in Metaphor terminology, and thus in descriptor returned to view
     */
    public static final String DTREE_DECKEY_TYPE_STRING = "string";

    /**
     * Further Metaphor type names, sent to the view in the descriptor in the same way as the
     * string type.
     */
    public static final String DTREE_DECKEY_TYPE_BOOLEAN = "boolean";
    public static final String DTREE_DECKEY_TYPE_INTEGER = "integer";
    public static final String DTREE_DECKEY_TYPE_REAL = "real";
    public static final String DTREE_DECKEY_TYPE_DATE = "date";

    /**
     * Type in Metaphor terminology, if this parameter is enum
     */
    public static final String DTREE_DECKEY_TYPE_ENUM = "enum";
    /**
     * Type name for a string parameter limited to a list of values, kept apart from plain string
     * and enum.
     */
    public static final String DTREE_DECKEY_TYPE_STRING_VALUELIST = "string-valuelist";

    ///DTREE profiling editor constants
    /**
     * Instantiation list
     */
    public static final String INSTANCE_LIST = "instantiationList";

    /**
     * Binding group name prefix (Metaphor group name)
     */
    public static final String CONDITION_BINDING_GROUP_PREFIX = "CG_COND_";

    /**
     * Binding group name for actions (Metaphor group name)
     */
    public static final String ACTION_BINDING_GROUP = "CG_ACTN___ND_ActionGroupName";

    /**
     * Binding group name for the case when
     * profiling is for a migrated tree action
     */
    public static final String ACTION_BINDING_GROUP_MIGRATED =
        ACTION_BINDING_GROUP + "_Migrated";

    /**
     * Template name parameter for "get instances by template name" Metaphor command
     */
    public static final String TEMPLATE_DISPLAY_NAME_PARAM = "TemplateDisplayNameParam";
    /**
     * Variable name parameter for "get instances by template name" Metaphor command
     */
    public static final String PARAMETER_NAME_PARAM = "ParameterName";
    /**
     * Parameter name for node path parameter in "add decision table column" metaphor command
     */
    public static final String NODE_PATH_PARAM = "NodePath";
    /**
     * Parameter name for Action parameter in "add decision table column" metaphor command
     */
    public static final String ACTION_PARAM = "Action";

    /**
     * The "data" element for returned array of objects
     */
    public static final String DATA_ELEMENT = "data";

    /**
     * The json key for returned array of objects
     */
    public static final String JSON_DATA_ELEMENT = "json-data";

    /**
     * The json key for path
     */
    public static final String PATH_JSON_KEY = "path";

    /**
     * The json key srl type
     */
    public static final String SRL_TYPE_JSON_KEY = "srlType";

    /**
     * The json key "display string"
     */
    public static final String DISPLAY_STRING_JSON_KEY = "displayString";

    /**
     * The json key "values"
     */
    public static final String VALUES_JSON_KEY = "values";

    /**
     * The json key "bindings"
     */
    public static final String BINDINGS_JSON_KEY = "bindings";

    /**
     * The json key "display srl"
     */
    public static final String DISPLAY_SRL_JSON_KEY = "displaySrl";

    /**
     * The json key "instance item view"
     */
    public static final String INSTANCE_ITEM_VIEW = "instanceItemView";

    //Range type json keys (for Metaphor getAllRanges command)
    /**
     * Boolean json key which is true if the number is discrete
     */
    public static final String IS_DISCRETE_JSON_KEY = "isDiscrete";

    /**
     * The json key "lower bound"
     */
    public static final String LOWER_BOUND_JSON_KEY = "lowerBound";

    /**
     * The json key "upper bound"
     */
    public static final String UPPER_BOUND_JSON_KEY = "upperBound";

    /**
     * The json key "is inclusive" for lower bound
     */
    public static final String IS_LOWER_BOUND_INCLUSIVE_JSON_KEY = "isLowerBoundInclusive";

    /**
     * The json key "is inclusive" for upper bound
     */
    public static final String IS_UPPER_BOUND_INCLUSIVE_JSON_KEY = "isUpperBoundInclusive";

    //Profile editor actions
    public static final String ADD_BINDING_COMMAND = "addBinding";
    /**
     * Profile editor actions, used as command names; each value must match the name the view
     * sends.
     */
    public static final String REMOVE_BINDING_COMMAND = "removeBinding";
    public static final String GET_BINDINGS_COMMAND = "getBindings";
    public static final String GET_BINDING_DATA_COMMAND = "getBindingData";
    public static final String START_EDIT_COMMAND = "startEdit";
    public static final String CANCEL_EDIT_COMMAND = "cancelEdit";
    public static final String GET_ALL_RANGES_COMMAND = "getAllRanges";
    public static final String VIEW_INSTANCE_ITEM_COMMAND = "viewInstanceItem";
    public static final String DATA_PROFILING_VALIDATE_COMMAND = "validateDataProfiling";
    public static final String DATA_PROFILING_ADD_COMMAND = "addDataProfiling";
    /**
     * Key under which the cloned instantiation list is stored.
     */
    public static final String CLONED_LIST_KEY = "clonedInstanceList";
}
