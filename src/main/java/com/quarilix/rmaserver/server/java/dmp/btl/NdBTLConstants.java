/*
 * Shared string constants for business term library handling: display names, a default library
 * name, a jar extension, and a project explorer folder name and path. The model name keeps its
 * leading space as part of its value.
 */
package com.quarilix.rmaserver.server.java.dmp.btl;

public class NdBTLConstants {

    public static final String BUSINESS_TERMS_MANAGER = "Business Terms Manager";

    public static final String DEFAULT_BTL = "DefaultTermLibrary";

    public static final String JAR_EXTENSION = ".jar";

    public static final String PROJECT_EXPLORER_COMMON_BTL_FOLDER_PATH = "/BTL";

    public static final String PROJECT_EXPLORER_COMMON_BTL_FOLDER = "BTL";

    public static final String JAVA_BUSINESS_OBJECT_MODEL = " Java Business Object Model";

}
