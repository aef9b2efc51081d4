/*
 * Holds the parameter names, command codes, response element name and error keys used by the JPMML
 * import handler, which implements this interface to use them unqualified.
 */
package com.quarilix.rmaserver.handlers.modelimport.jpmml;

/**
 * Constants used by NdRmaJPMMLImportHandler for the JPMML implementation of PMML import.
 *
 */
public interface NdRmaJPMMLConstants {

    /**
     * Request parameter names. The handler requires commandName and dispatches on its value.
     */
    public static final String REQUEST_PARAMETER_COMMAND_NAME = "commandName";
    public static final String REQUEST_PARAMETER_SUB_COMMAND_NAME = "subCommandName";
    public static final String REQUEST_PARAMETER_ENTITY_NAME = "entityName";
    public static final String REQUEST_PARAMETER_ENTITY_TYPE = "entityType";
    public static final String REQUEST_PARAMETER_ENTITY_VALUE = "entityValue";
    public static final String REQUEST_PARAMETER_IMPORT_FOLDER_LOCATION = "importFolderLocation";
    /**
     * A check-license request passes the handler's install and license gates, skips the import
     * context lookup, and then matches no dispatch branch, so it gets status success with no data.
     * Note that the value of the check-license constant differs from its name.
     */
    public static final String COMMAND_JPMML_CHECK_LICENSE = "COMMAND_CHECK_PMML_EXECUTOR_LICENSE";
    public static final String COMMAND_JPMML_GET_IMPORT_SUMMARY = "COMMAND_JPMML_GET_IMPORT_SUMMARY";
    public static final String COMMAND_JPMML_VALIDATE = "COMMAND_JPMML_VALIDATE";
    public static final String COMMAND_JPMML_CREATE_ENTITIES = "COMMAND_JPMML_CREATE_ENTITIES";
    public static final String COMMAND_JPMML_GET_FILE_RESTRICTIONS = "COMMAND_JPMML_GET_FILE_RESTRICTIONS";
    public static final String COMMAND_DISCARD_IMPORTED_JPMML_MODEL_CONTEXT = "COMMAND_JPMML_DISCARD_IMPORT_CONTEXT";

    /**
     * Command code for listing the folders an import created.
     */
    public static final String COMMAND_GET_CREATED_FOLDERS = "COMMAND_GET_CREATED_FOLDERS";

    /**
     * Element name that setModelDataResponse uses to wrap JSON model data.
     */
    public static final String JSON_JPMML_MODEL_DATA = "jpmmlModelData";


    //Error keys which will be sent in the response
    public static final String PMML_EXECUTOR_FEATURE_NOT_INSTALLED = "PMMLExecutorNotInstalled";
    /**
     * These keys become the text of the error element: the not-installed key under status "error",
     * and the expired or invalid key under status "license_invalid".
     */
    public static final String PMML_EXECUTOR_LICENSE_EXPIRED = "PMMLExecutorLicenseExpired";
    public static final String PMML_EXECUTOR_LICENSE_INVALID = "PMMLExecutorLicenseInvalid";

}
