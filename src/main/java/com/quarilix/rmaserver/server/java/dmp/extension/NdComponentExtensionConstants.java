/*
 * Holds the names, file names, factory ids and lookup tables shared by the extension code. It also
 * provides small helpers that test membership in those tables and build paths under the DMP-INF
 * folder. The tables are public, mutable static collections filled in static initialisers, so any
 * addition changes the answers for every caller.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NdComponentExtensionConstants {



    /**
     * These two types are the only ones that isExtensionTypeSupported accepts.
     */
    public static final String BLAZE_EXTENSION_TYPE = "Blaze-Extension";
    public static final String DECISION_MODELER_EXTENSION_TYPE = "DecisionModeler-Extension";

    
    public static final String EXTENSIONS = "extensions";
    public static final String DMP_INF = "DMP-INF";
    public static final String COMPONENT_JSON = "component.json";
    public static final String PROJECT_JARS = "projectJars";
    public static final String DESIGN_PROPERTES = "design.properties";
    public static final String RUNTIME_PROPERTIES = "runtime.properties";
    public static final String JAR = "jar";
    public static final String RESOURCE = "resource";
    public static final String ASSET_TYPE = "asset";
    public static final String PROPERTIES = ".properties";
    public static final String INNOVATOR_ATTBS = ".innovator_attbs";
    
    public static final String ADVISOR_JARS_CLASSPATH_PREFIX = NdUploadRulesSupport.PROJECT_JARS_DIR_VARIABLE; 
    public static final String LOCAL_EXTENSIONS_FOLDER = "LOCAL_EXTENSIONS_FOLDER";
    public static final String ALL_EXTENSION_JARS_JSON = "allExtensionJars.json";
    
    private static final String BLAZE_EXTENSION_PREFIX = "blazeextension";
    private static final String DOT = ".";
    /**
     * Operation names are built as prefix, dot and operation, e.g.
     * "blazeextension.listAvailableExtensions".
     */
    public static final String LIST_AVAILABLE_EXTENSION_NAME = BLAZE_EXTENSION_PREFIX + DOT + "listAvailableExtensions";
    public static final String PULL_EXTENSION_NAME = BLAZE_EXTENSION_PREFIX + DOT + "pullExtension";
    public static final String APPLY_EXTENSION_NAME = BLAZE_EXTENSION_PREFIX + DOT + "applyExtension";
    public static final String REFRESH_WORKSPACE_NAME = BLAZE_EXTENSION_PREFIX + DOT  + "refreshWorkspace";
    /**
     * getFilePathForAsset uses this to recognise catalog asset URLs.
     */
    public static final String DMP_MANAGER_URL_PATH_PREFIX = "rest/dmp/runtime/catalog/assets/";
    /**
     * Uses the platform separator, so it reads "temppull/extensions" on Unix-like systems.
     */
    public static final String TEMP_EXTENSIONS_PULL_FOLDER_PATH = "temppull" + File.separator + "extensions";
    /**
     * RulesetBKM is the only factory whose entries may be overwritten in place.
     */
    public static final String RulesetBKMFactoryId = "RulesetBKM";
    public static final String FunctionBKMFactoryId = "FunctionBKM";
    public static final String URL_SEPARATOR = "/";
    
    /**
     * Maps a factory id to its repository folder path. The map has five entries, while
     * factoriesAllowed lists only two of them.
     */
    public static final Map<String, String> factoryLocationMap = new HashMap<String, String>();
    static{
        factoryLocationMap.put("RulesetBKM", "/Project Templates/RulesetBKM Folder");
        factoryLocationMap.put("FunctionBKM", "/Project Templates/FunctionBKM Folder");
        factoryLocationMap.put("DecisionTableBKM", "/Project Templates/DecisionTableBKM Folder");
        factoryLocationMap.put("DecisionTreeBKM", "/Project Templates/DecisionTreeBKM Folder");
        factoryLocationMap.put("UploadedBKM", "/Basic Decision Service Folder");
    }
    
    
    /**
     * File names in this list are rejected as extension contents; List.contains compares by exact,
     * case-sensitive equality.
     */
    public static final List<String> whiteListedBlazeResourceNames = new ArrayList<String>();
    static{
     whiteListedBlazeResourceNames.add("RulesetBKM");
     whiteListedBlazeResourceNames.add("RulesetBKM Java Business Object Model");
     whiteListedBlazeResourceNames.add("RulesetBKM Support Template Instance");
     whiteListedBlazeResourceNames.add("Deployment Definition");
     whiteListedBlazeResourceNames.add("Rule Service Definition");
     whiteListedBlazeResourceNames.add("RulesetBKM Template");
     whiteListedBlazeResourceNames.add("RulesetBKM Template Instance");
     whiteListedBlazeResourceNames.add("Support Java Business Object Model");
     whiteListedBlazeResourceNames.add("System Definition");
     
     whiteListedBlazeResourceNames.add("FunctionBKM");
     whiteListedBlazeResourceNames.add("FunctionBKM Java Business Object Model");
     whiteListedBlazeResourceNames.add("FunctionBKM Support Template Instance");
     whiteListedBlazeResourceNames.add("FunctionBKM Template");
     whiteListedBlazeResourceNames.add("FunctionBKM Template Instance");
    }

    
    // resource names whose existing repository entries are updated instead of created
    public static final List<String> overwriteBlazeResourceNames = new ArrayList<String>();
    static{
     overwriteBlazeResourceNames.add("initializeRuleset");
    }
    
    /**
     * Only the RulesetBKM and FunctionBKM factory ids pass isFactoryAllowed.
     */
    public static final List<String> factoriesAllowed = new ArrayList<String>();
    static{
        factoriesAllowed.add(RulesetBKMFactoryId);
        factoriesAllowed.add(FunctionBKMFactoryId);
    }
    
    
    /**
     * Returns true only for names in overwriteBlazeResourceNames, e.g. "initializeRuleset", as a
     * boxed Boolean.
     */
    public static Boolean isExistingEntry(String blazeContentFile) {
            return overwriteBlazeResourceNames.contains(blazeContentFile);
    }
    
    public static Boolean isFactoryAllowed(String factoryId){
        return factoriesAllowed.contains(factoryId); 
    }
    
    /**
     * Builds DMP-INF/extensions under the folder returned by NdDMPUtil.bANUKpyF().
     */
    protected static File getComponentExtensionsFolder(){
        File dmpinf = new File(NdDMPUtil.bANUKpyF(), DMP_INF);
        
        
        return new File(dmpinf, EXTENSIONS);
    }
    
    
    /**
     * Builds DMP-INF/projectJars under the same base folder as the extensions folder.
     */
    protected static File getComponentProjectJarsFolder(){
        File dmpinf = new File(NdDMPUtil.bANUKpyF(), DMP_INF);
        return new File(dmpinf, PROJECT_JARS);
    }
    
    /**
     * Both this file and the jars JSON file sit directly inside the extensions folder.
     */
    public static File getRuntimePropertiesFile(){
        File extensionsFolder  = getComponentExtensionsFolder();
        return new File(extensionsFolder, RUNTIME_PROPERTIES);
    }
    
    public static File getAllExtensionJarsJsonFile(){
        File extensionsFolder  = getComponentExtensionsFolder();
        return new File(extensionsFolder, ALL_EXTENSION_JARS_JSON);
    }
    
    
    /**
     * The match is exact and case-sensitive, and a null type gives false.
     */
    public static Boolean isExtensionTypeSupported(String extensionType){
        return BLAZE_EXTENSION_TYPE.equals(extensionType) ||
        DECISION_MODELER_EXTENSION_TYPE.equals(extensionType);
    }
    
    
    

}
