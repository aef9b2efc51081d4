/*
 * Holds the string keys shared by the expression builder handler and its client: request parameter
 * names, command names, format values, names of response XML elements, and names and icon paths
 * for the builtin constructs plugin and its parts.
 */
package com.quarilix.rmaserver.handlers.expressionbuilder;

public class NdSrlExpressionBuilderConstants {
	
	// request parameters
	
	public static final String REQUEST_PARAMETER_COMMAND_NAME = "commandName";
	/**
	 * Same string as ELEMENT_NAME_EXPRESSION_VALUE, so the raw expression uses one name both in
	 * the update request and in the plain load response.
	 */
	public static final String REQUEST_PARAMETER_EXPRESSION_VALUE = "expressionValue";
	public static final String REQUEST_PARAMETER_LITERAL_VALUE = "literalValue";
	public static final String REQUEST_PARAMETER_LITERAL_TYPE = "literalType";
	public static final String REQUEST_PARAMETER_PERMITTED_TYPES = "permittedTypes";
	public static final String REQUEST_PARAMETER_FORMAT = "format";
	public static final String REQUEST_PARAMETER_INSTANCE_SECTION_NAME = "instanceSectionName";
	public static final String REQUEST_PARAMETER_PRISTINE_JSON_MODEL = "pristineJson";

	public static final String REQUEST_PARAMETER_RULESET_NAME = "rulesetName";
	public static final String REQUEST_PARAMETER_INSTANCEPATH = "instancePath";
	public static final String REQUEST_PARAMETER_PROJECT_PATH = "projectPath";
	public static final String REQUEST_PARAMETER_BKM_ID = "bkmId";

	public static final String REQUEST_PARAMETER_JSON_MODEL = "expressionJson";
	
	// command names
	
	public static final String COMMAND_EXPRESSION_UPDATE = "update";
	/**
	 * Matched by dispatchCommand before the RMA session is fetched, unlike every other command.
	 */
	public static final String COMMAND_EXPRESSION_LOAD_RULESETX_INSTANCE = "loadRulesetXInstance";
	public static final String COMMAND_EXPRESSION_LOAD = "load";
	public static final String COMMAND_EXPRESSION_ADD = "add";
	public static final String COMMAND_VALIDATE_LITERAL = "validateLiteral";
	public static final String COMMAND_RESOLVE_LITERAL = "resolveLiteral";
	public static final String COMMAND_EXPRESSION_SWITCH_B2A = "switchB2A";
	public static final String COMMAND_EXPRESSION_SWITCH_A2B = "switchA2B";
	public static final String COMMAND_ADJUST_JSON_MODEL = "adjust";
	public static final String COMMAND_CONVERT_JSON_MODEL_TO_SRL = "convertExpressionToSrl";
	
	// formats

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_SRL = "srl";

	// element names
	
	public static final String ELEMENT_NAME_EXPRESSION_VALUE = "expressionValue";
	public static final String ELEMENT_NAME_EXPRESSION_JSON_VALUE = "expressionJsonValue";
	/**
	 * Also read as the request parameter that carries the instance path for the adjust command,
	 * besides naming the node path element that add returns.
	 */
	public static final String ELEMENT_NAME_NODE_PATH = "nodePath";
	public static final String ELEMENT_NAME_EXPRESSION_SRL_VALUE = "expressionSrlValue";
	public static final String ELEMENT_NAME_LITERAL_VALID = "literalValid";
	public static final String ELEMENT_NAME_LITERAL_VALIDATION_MSG = "vMsg";
	public static final String ELEMENT_NAME_RESULT = "result";
	/**
	 * These three elements get the text UNRESOLVED when the matching resolved part is null.
	 */
	public static final String ELEMENT_NAME_RESOLVED_LITERAL_TYPE = "resolvedliteralType";
	public static final String ELEMENT_NAME_RESOLVED_INSTANTIATION_VALUE = "resolvedInstValue";
	public static final String ELEMENT_NAME_RESOLVED_DISPLAY_VALUE = "resolvedDisplayValue";
	public static final String ELEMENT_NAME_ADJUSTED_JSON_MODEL = "adjustedJson";
	public static final String ELEMENT_NAME_HAS_NON_EXISTENT_ITEM = "hasNonExistentItem";
	public static final String ELEMENT_NAME_NAME = "name";

	
	/*
	 * Constants for the builtin constructs plugin and its parts
	 */
	
	public static final String PLUGIN_NAME_BUILTIN_CONSTRUCTS = "BuiltinConstructs";
	public static final String PLUGIN_ICON_PATH_BUILTIN_CONSTRUCTS = "framework/rma/component/expressionbuilder/styles/images/builtin_constructs.png";

	public static final String PLUGIN_PART_NAME_RETURN = "Return";
	public static final String PLUGIN_PART_ICON_PATH_RETURN = "framework/rma/component/expressionbuilder/styles/images/return.png";
		
	public static final String PLUGIN_PART_NAME_TMP_VAR_DECLARATION = "TmpVarDeclare";
	public static final String PLUGIN_PART_ICON_PATH_TMP_VAR_DECLARATION = "framework/rma/component/expressionbuilder/styles/images/tmp_var_add.png";
	
	/**
	 * Private constructor, so the class serves only as a holder of static constants and cannot be
	 * instantiated from outside.
	 */
	private NdSrlExpressionBuilderConstants() {};
		
}
