package com.quarilix.rmaserver.resources;

/**
 * Constants are used to identify resource types, validation criteria and other properties
 * of resource saving.
 *
 */
public class NdRmaResourceConstants {

    //Session property key for the resource manager used by the current session.
    public static final String RMA_RESOURCE_MGR_SESSION_PROP = "RMA_RESOURCE_MANAGER";

    //These are used to describe property keys that are set on the validation criteria Hashtable
    public final static String VALIDATION_CRITERIA_ALLOWED_FILE_EXTENSIONS = "allowedFileExtensions";
    /**
     * Value stored under this key is an Integer byte count read back with a cast in saveResources.
     */
    public final static String VALIDATION_CRITERIA_MAX_FILE_SIZE = "maxFileSize";

    //uploaded project jar file resource type
    public static final String RESOURCE_TYPE_PROJECT_JAR = "projectjar";
    //uploaded zip file containing a set of project files
    public static final String RESOURCE_TYPE_PROJECTS_ZIP = "projectszip";
    //uploaded analytic models
    public static final String RESOURCE_TYPE_ANALYTIC_MODELS = "analyticmodels";
    //pmml xml resource file
    public static final String RESOURCE_TYPE_PMML = "pmml";
    //fsml xml resource file
    public static final String RESOURCE_TYPE_FSML = "fsml";
    //sas program resource file.
    public static final String RESOURCE_TYPE_SAS_PROGRAM = "sasprogram";
    //CSV file
    public static final String RESOURCE_TYPE_CSV = "csv";
    //pmml xml mining model
    public static final String RESOURCE_TYPE_PMML_MINING_MODEL = "miningmodel";
    //pmml xml scorecard
    public static final String RESOURCE_TYPE_PMML_SCORECARD = "scorecard";
    //fsml xml decision tree
    public static final String RESOURCE_TYPE_FSML_DECISION_TREE = "decisiontree";
    //Java PMML file
    public static final String RESOURCE_TYPE_JPMML = "jpmml";


    //property keys for the properties of the uploaded resources.
    public final static String PROP_FILE_SIZE = "fileSize";
    /**
     * Key in each uploaded file's property table holding the original client file name, which is
     * also used as the saved file name.
     */
    public final static String PROP_FILE_NAME = "fileName";
    public final static String PROP_RESOURCE_TYPE = "resourceType";
    public final static String PROP_MODEL_TYPE = "modelType";
    public final static String PROP_TARGET_DIR = "targetDir";
    public final static String PROP_TYPE = "type";

    //file resource types        
    public final static String FILE_TYPE_FICO_DRIVE_RESOURCE = "ficoDriveResource";
    
    //error codes 
    public final static String INVALID_FILE = "invalidFile";
    /**
     * Error code strings such as these are returned to the client, so their values must stay
     * stable.
     */
    public final static String INVALID_FILE_TYPE = "invalidFileType";
    public final static String INVALID_FILE_SIZE = "invalidFileSize";
    public final static String EMPTY_FILE = "emptyFile";
    public final static String ZIP_ENTRY_NOT_FOUND = "zipEntryNotFound";
    public final static String VALID_ENTRIES = "validEntries";
    public final static String INVALID_ENTRIES = "invalidEntries";
    public final static String ZIP_FILE_EXTENSIONS = "zipFileExtensions";
    public static final String FILE_AMOUNT_EXCEEDED = "fileAmountExceeded";
    
    //properties for different fico drive resources
    public static final String ERROR_REASON = "errorReason";
    /**
     * Keys describing one drive resource entry in a response, alongside the error reason.
     */
    public static final String SIZE = "size";
    public static final String NAME = "name";    
    public static final String PROP_PROJECT_NAME = "projectName";
    public static final String END_TIME = "endTime";
    
    //other keys
    public static final String RESP_PROP_INVALID_FICO_DRIVE_RESOURCES = "invalidFicoDriveResources";

}
