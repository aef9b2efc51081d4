/*
 * Holds the string keys shared by the FSML import handler, which implements this interface to use
 * them unqualified. Request parameter and command names drive how each request is dispatched, and
 * the JSON and tag names shape what is read back and written into responses.
 */
package com.quarilix.rmaserver.handlers.metaphor.fsml;

public interface NdRmaFSMLConstants {
	
	/**
	 * Request parameter names read from the action; the handler requires the command name and the
	 * import folder location before it dispatches any command.
	 */
	public static final String REQUEST_PARAMETER_COMMAND_NAME            = "commandName";
	public static final String REQUEST_PARAMETER_SUB_COMMAND_NAME        = "subCommandName";
	public static final String REQUEST_PARAMETER_ENTITY_NAME             = "entityName";
	public static final String REQUEST_PARAMETER_ENTITY_TYPE             = "entityType";
	public static final String REQUEST_PARAMETER_ENTITY_VALUE            = "entityValue";
	public static final String REQUEST_PARAMETER_IMPORT_FOLDER_LOCATION  = "importFolderLocation";
	
	/**
	 * Values compared with the commandName parameter. A value matching none of them still fetches
	 * the import context and is reported as success if nothing else records an exception.
	 */
	public static final String COMMAND_FSML_VALIDATE                     = "COMMAND_FSML_VALIDATE";
	public static final String COMMAND_FSML_IMPORT                       = "COMMAND_FSML_IMPORT";
	public static final String COMMAND_FSML_GET_TERMS                    = "COMMAND_FSML_GET_TERMS";
	public static final String COMMAND_FSML_GET_STRATEGIES               = "COMMAND_FSML_GET_STRATEGIES";
	public static final String COMMAND_FSML_VALIDATE_INPUT_OUTPUT        = "COMMAND_FSML_VALIDATE_INPUT_OUTPUT";
	public static final String COMMAND_FSML_GET_FILE_RESTRICTIONS        = "COMMAND_FSML_GET_FILE_RESTRICTIONS";
	public static final String COMMAND_FSML_DISCARD_IMPORT_CONTEXT       = "COMMAND_FSML_DISCARD_IMPORT_CONTEXT";
	
	public static final String FSML_IMPORTER                             = "FSML_IMPORTER";
	public static final String FSML_IMPORTER_DEC_METHOD                  = "FSML_IMPORTER_DEC_METHOD";
	
	/**
	 * Root tag wrapping the terms JSON; the import result is also written under this tag.
	 */
	public static final String JSON_FSML_TERMS_DATA                      = "FSMLTermsData";
	
	/**
	 * Keys inside the terms and strategy JSON; the handler's term listing writes name, type,
	 * values and description for each term.
	 */
	public static final String JSON_FSML_TERMS                           = "terms";
	public static final String JSON_FSML_STRATEGIES                      = "strategies";
	public static final String JSON_FSML_VALIDATION_WARNINGS             = "validationWarnings";
	
	/**
	 * Also read as request parameter names by the validate-input-output command, where the input
	 * list is required and the output list optional.
	 */
	public static final String JSON_FSML_TERM_INPUT                      = "termsInput";
	public static final String JSON_FSML_TERM_OUTPUT                     = "termsOutput";
	
	public static final String JSON_FSML_NAME                            = "name";
	public static final String JSON_FSML_INPUT                           = "input";
	public static final String JSON_FSML_OUTPUT                          = "output";
	public static final String JSON_FSML_TYPE                            = "type";
	public static final String JSON_FSML_VALUES                          = "values";
	public static final String JSON_FSML_DESCRIPTION                     = "description";
	public static final String JSON_FSML_EXCEPTIONS                      = "exceptions";
	
	public static final String JSON_FSML_STRATEGY_DATA                   = "FSMLStrategyData";
	public static final String JSON_FSML_STRATEGY_NAME                   = "treeName";
	public static final String JSON_FSML_STRATEGY_DESCRIPTION            = "treeDescription";
	public static final String JSON_FSML_STRATEGY_INCLUDE                = "treeInclude";
	
	/**
	 * Request parameter carrying the import context id that is passed to importModel.
	 */
	public static final String JSON_FSML_IMPORT_CONTEXT                  = "FSMLImportContext";
	
	public static final String JSON_FSML_DECTREE_NAME                    = "dectreename";
	
}
