/*
 * Holds the string keys shared by the project jar handler: the request parameter that selects a
 * command, the command codes it compares against, the element names of its XML reply and the keys
 * of the maps it serialises to JSON.
 */
package com.quarilix.rmaserver.handlers.projectconfig;

/**
 * Defines the constants for commands and objects used in resource manager.
 *
 *
 */
public class NdManageProjectJarsCmdConstants
{

   /**
    * The private constructor stops instantiation, so the class serves only as a holder of static
    * fields.
    */
   private NdManageProjectJarsCmdConstants()
   {
      // Not to be instantiated in Class
   }

   // --- PARAMETER ID --- //

   public static final String COMMAND_CODE_PARAM = "CommandCodeParam";

   public static final String FILE_ID_PARAM = "FileIdParam";

   // --- COMMAND CODE ---//

   public static final String CMD_GET_PROJECT_JAR_FILE_RESTRICTIONS = "CMD_GET_PROJECT_JAR_FILE_RESTRICTIONS";

   public static final String CMD_GET_ALL_PROJECT_JARS = "CMD_GET_ALL_PROJECT_JARS";

   public static final String CMD_UPLOAD_PROJECT_JAR = "CMD_UPLOAD_PROJECT_JAR";

   public static final String CMD_DELETE_PROJECT_JAR = "CMD_DELETE_PROJECT_JAR";

   public static final String CMD_GET_PROJECT_JAR_PACKAGES = "CMD_GET_PROJECT_JAR_PACKAGES";

   public static final String CMD_GET_JAR_PACKAGE_CLASSES = "CMD_GET_JAR_PACKAGE_CLASSES";

   // --- DATA ELEMENT ---//

   public static final String JSON_DATA_ELEMENT = "json-data";

   /**
    * The data element is the reply root and wraps one json-data element that holds the JSON as a
    * CDATA section.
    */
   public static final String DATA_ELEMENT = "data";

   // --- HASHMAP CONSTANT ---//
   public static final String JAR_FILE = "jarFile";

   public static final String PACKAGE_LIST = "packageList";

   /**
    * Like jarFile, this is read as a required request parameter and also used as a map key in the
    * JSON reply.
    */
   public static final String PACKAGE_NAME = "packageName";

   public static final String CLASS_LIST = "classList";
}
