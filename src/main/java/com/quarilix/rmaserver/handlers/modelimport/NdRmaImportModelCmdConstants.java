/*
 * Defines the string keys shared by the model import handlers: request parameter names, XML
 * element names for responses, upload option keys, command codes for PMML, SAS and created-folder
 * requests, import status values and model type labels. Handlers import these statically, so both
 * the request side and the response side rely on the exact text of each value.
 */
package com.quarilix.rmaserver.handlers.modelimport;

/**
 *  Constants for assisting with the RMA import process for models
 *
 */
public class NdRmaImportModelCmdConstants {
    /**
     * Request parameter names; IMPORT_CONTEXT_ID_PARAM carries the numeric id that
     * getCreatedFolders parses with Integer.parseInt, so a non-numeric value fails there.
     */
    public static final String COMMAND_CODE_PARAM = "CommandCodeParam";
    public static final String IMPORT_CONTEXT_ID_PARAM = "ImportContextIdParam";
    public static final String IMPORT_CONTEXT_ID_PARAM_LIST = "ImportContextIdParamList";
    public static final String OVERWRITE_FOLDER_PARAM = "OverwriteFolder";

    /**
     * JSON responses are built as a DATA_ELEMENT element holding one JSON_DATA_ELEMENT child,
     * whose CDATA section carries the serialized JSON text.
     */
    public static final String JSON_DATA_ELEMENT = "json-data";
    public static final String DATA_ELEMENT = "data";

    /**
     * Keys read from upload request parameters.
     */
    public static final String UPLOAD_PARAM_TARGETDIR = "targetDir";
    public static final String UPLOAD_PARAM_MODEL_TYPE = "modelType";
    public static final String UPLOAD_PARAM_FICO_DRIVE_RESOURCES = "ficoDriveResources";


    /**
     * Response status text values; they have the same text as IMPORT_STATUS_GOOD and
     * IMPORT_STATUS_FAIL below, so either pair matches the same responses.
     */
    public static final String RESP_IMPORT_STATUS_OK = "OK";
    public static final String RESP_IMPORT_STATUS_FAIL= "FAIL";
    /**
     * CREATED_FOLDERS is the only key of the JSON object that the JPMML handler returns for a
     * created-folders request, and its value is the folder name array.
     */
    public static final String CREATED_FOLDERS = "createdFolders";
    public static final String FOLDER_NAME = "folderName";
    public static final String FOLDER_EXISTS = "folderExists";
    public static final String RB_FILE_NAME = "fileName";    


    //Commands
    public static final String CMD_GET_PMML_MINING_MODEL_FILE_RESTRICTIONS = "CMD_GET_PMML_MINING_MODEL_FILE_RESTRICTIONS";
    /**
     * PMML mining model command codes; each value is identical to its constant name.
     */
    public static final String CMD_GET_PMML_MINING_MODEL_IMPORT_STATUS = "CMD_GET_PMML_MINING_MODEL_IMPORT_STATUS";
    public static final String CMD_GET_PMML_MINING_MODEL_IMPORT_SUMMARY = "CMD_GET_PMML_MINING_MODEL_IMPORT_SUMMARY";
    public static final String CMD_CREATE_PMML_MINING_MODEL_ENTITIES = "CMD_CREATE_PMML_MINING_MODEL_ENTITIES";
    public static final String CMD_DISCARD_IMPORTED_PMML_MINING_MODEL_CONTEXT = "CMD_DISCARD_IMPORTED_PMML_MINING_MODEL_CONTEXT";


    /**
     * Command code for listing the folders an import created.
     */
    public static final String CMD_GET_CREATED_FOLDERS= "CMD_GET_CREATED_FOLDERS";


    public static final String CMD_CREATE_IMPORT_CONTEXT = "CMD_CREATE_IMPORT_CONTEXT";

    // SAS commands
    public static final String CMD_GET_SAS_FILE_RESTRICTIONS = "CMD_GET_SAS_FILE_RESTRICTIONS";

    /**
     * SAS program command codes, matched the same way as the PMML ones.
     */
    public static final String CMD_GET_SAS_PROGRAM_IMPORT_STATUS = "CMD_GET_SAS_PROGRAM_IMPORT_STATUS";
    public static final String CMD_GET_SAS_PROGRAM_IMPORT_SUMMARY = "CMD_GET_SAS_PROGRAM_IMPORT_SUMMARY";
    public static final String CMD_CREATE_SAS_PROGRAM_ENTITIES = "CMD_CREATE_SAS_PROGRAM_ENTITIES";
    public static final String CMD_DISCARD_IMPORTED_SAS_PROGRAM_CONTEXT = "CMD_DISCARD_IMPORTED_SAS_PROGRAM_CONTEXT";

    public static final String CMD_GET_SAS_PROGRAM_FOLDER = "CMD_GET_SAS_PROGRAM_FOLDER";
    public static final String CMD_CHECK_SAS_PROGRAM_FOLDER_EXISTS = "CMD_CHECK_SAS_PROGRAM_FOLDER_EXISTS";

    
    
    /**
     * Command codes for the existing-entity check, SAS validation and fetching SAS rule files.
     */
    public static final String CMD_CHECK_FOR_EXISTING_ENTITIES = "CMD_CHECK_FOR_EXISTING_ENTITIES";
    
    public static final String CMD_SAS_PROGRAM_VALIDATE = "CMD_SAS_PROGRAM_VALIDATE";    
    public static final String CMD_OBTAIN_SAS_RB_FILES = "CMD_OBTAIN_SAS_RB_FILES";    


    // upload parameters
    public static final String UPLOAD_SAS_PROGRAM_NAME = "sasProgramName";  
    /**
     * Upload option keys. The JPMML handler copies UPLOAD_IS_OVERWRITE_ENTITIES into the import
     * options, and it reads UPLOAD_ZIP_FILE_INFO as an ArrayList from the options entry that
     * shares a zip file's index.
     */
    public static final String UPLOAD_SAS_VALIDATE_NAME = "sasValidateName";
    public static final String UPLOAD_SRL_ENTITY_PREFIX = "prefix";  
    public static final String UPLOAD_IS_OVERWRITE_ENTITIES = "overwriteEntities";
    public static final String UPLOAD_IS_ADD_TO_SUBFOLDER = "addToSubFolder";
    public static final String UPLOAD_IS_MULTISTEP = "isMultistep";
    public static final String UPLOAD_ZIP_FILE_INFO = "zipFileInfo";


	/**
	 * Key naming the maximum file size, in megabytes.
	 */
	public static final String MAX_FILE_SIZE_IN_MB = "maxFileSizeInMB";


	// import status values 	

	public static final String IMPORT_STATUS_GOOD = "OK";
	/**
	 * Import outcome codes, from general failure through license, validation, conversion and
	 * existing-entity problems.
	 */
	public static final String IMPORT_STATUS_FAIL = "FAIL";
	public static final String IMPORT_STATUS_LICENSE_EXPIRED = "LICENSE_EXPIRED";
	public static final String IMPORT_STATUS_LICENSE_NOTFOUND = "LICENSE_NOT_FOUND";
	public static final String IMPORT_STATUS_VALIDATION_FAILED = "VALIDATION_FAILED";
	public static final String IMPORT_STATUS_CONVERSION_FAILED = "CONVERSION_FAILED";
	public static final String IMPORT_STATUS_ENTITIES_EXIST = "ENTITIES_EXIST";


	// model types for classifying analytic models
	public static final String MODEL_TYPE_PMML_MINING_MODEL = "miningmodel";
	/**
	 * Lower-case labels used to classify analytic models by kind.
	 */
	public static final String MODEL_TYPE_PMML_SCORECARD = "scorecard";
    public static final String MODEL_TYPE_FSML_DECISION_TREE = "decisiontree";
    public static final String MODEL_TYPE_JPMML = "jpmml";

}
