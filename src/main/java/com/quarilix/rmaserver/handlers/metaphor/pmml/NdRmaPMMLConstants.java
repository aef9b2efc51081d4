/*
 * Holds the string keys that the PMML import handler reads through this interface: request
 * parameter names taken from an action, command values compared with the commandName parameter to
 * pick a branch, values for the subCommandName parameter, and JSON tag names.
 */
package com.quarilix.rmaserver.handlers.metaphor.pmml;

/**
 * <p>
 * Background: Interface holds request parameters, commands and their sub
 * commands, responses and other string constants to process PMML actions.
 * </p>
 *
 *
 */
public interface NdRmaPMMLConstants {

	/**
	 * The handler chooses a branch from this parameter; a value matching no command runs no branch
	 * and still reports success if no exception was added.
	 */
	public static final String REQUEST_PARAMETER_COMMAND_NAME = "commandName";
	/**
	 * Its value is passed unchanged to applyModelGeneration, along with the entity type, value and
	 * name and the model name.
	 */
	public static final String REQUEST_PARAMETER_SUB_COMMAND_NAME = "subCommandName";
	public static final String REQUEST_PARAMETER_ENTITY_NAME = "entityName";
	/**
	 * editModelGeneration reads the other parameters and applies the edit only when this one is
	 * non-null.
	 */
	public static final String REQUEST_PARAMETER_ENTITY_TYPE = "entityType";
	/**
	 * editGenerationConfig passes this parameter to getGenerationConfig as the entity name, while
	 * editModelGeneration passes it as the entity value.
	 */
	public static final String REQUEST_PARAMETER_ENTITY_VALUE = "entityValue";
	public static final String REQUEST_PARAMETER_IMPORT_FOLDER_LOCATION =
			"importFolderLocation";

	public static final String COMMAND_PMML_VALIDATE = "COMMAND_PMML_VALIDATE";
	public static final String COMMAND_PMML_MINING_MODEL_VALIDATE =
			"COMMAND_PMML_MINING_MODEL_VALIDATE";
	/**
	 * The handler calls performImport and then, if the context has an import folder, passes that
	 * folder to the search helper.
	 */
	public static final String COMMAND_PMML_IMPORT = "COMMAND_PMML_IMPORT";
	/**
	 * If no import context is found, this command throws an exception with the
	 * InvalidImportContextID string.
	 */
	public static final String COMMAND_PMML_GET_MODELS =
			"COMMAND_PMML_GET_MODELS";
	/**
	 * This command and the generation config command do nothing when the import context is null,
	 * yet still report success.
	 */
	public static final String COMMAND_PMML_EDIT_MODEL_GENERATION =
			"COMMAND_PMML_EDIT_MODEL_GENERATION";
	public static final String COMMAND_PMML_EDIT_GENERATION_CONFIG =
			"COMMAND_PMML_EDIT_GENERATION_CONFIG";
	/**
	 * This is the only command handled without an import context.
	 */
	public static final String COMMAND_PMML_GET_FILE_RESTRICTIONS =
			"COMMAND_PMML_GET_FILE_RESTRICTIONS";

	// Command to discard all uploaded PMML files and delete session context
	// for scorecard import
	public static final String COMMAND_DISCARD_IMPORTED_PMML_SCORECARD_CONTEXT =
			"COMMAND_PMML_DISCARD_IMPORT_CONTEXT";


	public static final String SUB_COMMAND_PMML_EDIT_VALUE =
			"SUB_COMMAND_PMML_EDIT_VALUE";
	public static final String SUB_COMMAND_PMML_EDIT_GENERATION_STATUS =
			"SUB_COMMAND_PMML_EDIT_GENERATION_STATUS";

	public final static String PMML_IMPORTER = "PMML_IMPORTER";

	// Json data tags
	public static final String JSON_PMML_MODEL_DATA = "pmmlModelData";
	public static final String JSON_PMML_MODELS = "models";
	public static final String JSON_PMML_VALIDATION_WARNINGS =
			"validationWarnings";
	/**
	 * The handler also reads this name as a request parameter that names the model to edit.
	 */
	public static final String JSON_PMML_MODEL_NAME = "modelName";
	public static final String JSON_PMML_MODEL_INITIAL_SCORE = "initialScore";
	public static final String JSON_PMML_IS_GENERATION_ALLOWED =
			"isGenerationAllowed";
	public static final String JSON_PMML_INPUT_CLASS = "inputClass";
	public static final String JSON_PMML_OUTPUT_CLASS = "outputClass";
	public static final String JSON_PMML_STATIC_OBJECT_LIST =
			"staticObjectList";
	public static final String JSON_PMML_VARIABLE_LIST = "variableList";

	public static final String JSON_PMML_CLASS_LIST = "classList";
	public static final String JSON_PMML_FUNCTION_LIST = "functionList";

	public static final String JSON_PMML_CLASS_NAME = "className";
	public static final String JSON_PMML_CLASS_PROPERTIES = "classProperties";
	public static final String JSON_PMML_CLASS_PROPERTY_NAME =
			"inputClassPropertyName";
	public static final String JSON_PMML_CLASS_PROPERTY_TYPE =
			"inputClassPropertyType";

	public static final String JSON_PMML_NAME = "name";
	public static final String JSON_PMML_TYPE = "type";

	public static final String JSON_PMML_FUNCTION_NAME = "functionName";
	public static final String JSON_PMML_FUNCTION_TYPE = "functionType";
	public static final String JSON_PMML_FUNCTION_PROPERTIES =
			"functionProperties";

	public static final String JSON_PMML_OVERWRITE_ENTITIES =
			"overwriteEntities";
	public static final String JSON_PMML_ADD_TO_SUBFOLDER = "addToSubfolder";
	public static final String JSON_PMML_UNIQUE_ENTITY_NAMES = "uniqueEntityNames";

	public static final String JSON_PMML_ADD_RCL_TO_SUBFOLDER = "addRclToSubfolder";
	public static final String JSON_PMML_IS_RCL_AVBL = "isRclAvbl";

	public static final String JSON_PMML_RCL_DATA = "rclData";
	public static final String JSON_PMML_RCL_NAME = "rclName";
	public static final String JSON_PMML_RCL_IN_FOLDER_PATH = "rclInFolderPath";


}
