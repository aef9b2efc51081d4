/*
 * Interprets the asset list and attributes of an extension descriptor. From them it derives the
 * jar files, pairs each resource file with its attribute file, lists resource file names, finds
 * the design and runtime properties files, and reads the allowed factory IDs. Most getters compute
 * their result from getAssets() on the first call and cache it in a field; getProjectJars is the
 * exception and recomputes on each call. After caching, later changes to the assets are not seen.
 * Asset URLs are turned into File paths by the inherited getFilePathForAsset. File names are cut
 * from URLs by the local getFileNameFromUrl, except in getBlazeFileNames, which uses the inherited
 * getFileNameForAsset.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.component.descriptor.AssetArchetypeDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specialization of the component extension for blaze artifacts
 *
 */
public class NdComponentBlazeExtension extends NdComponentExtension {

    /**
     * The descriptor file only goes to the superclass; nothing is read until getters run.
     */
    public NdComponentBlazeExtension(File componentDescriptorFile) {
        super(componentDescriptorFile);
    }

    /**
     * @return the Decision Modeler factory IDs as specified in the extension file
     */
    public List<String> getSupportedFactories() {
        // Returns the internal list itself, not a copy. After the first call it is never empty,
        // because of the default fallback.
        loadSupportedFactories();
        return this.supportedFactories;
    }

    /**
     * This is not cached, so each call rescans the assets. Every asset is cast to
     * AssetArchetypeDescriptor, so any other element type throws ClassCastException.
     */
    public List<File> getProjectJars() {
        List<File> result = new ArrayList<>();
        for (int i = 0; i < this.getAssets().size(); i++) {
            AssetArchetypeDescriptor assetDescriptor = (AssetArchetypeDescriptor) this.getAssets().get(i);
            if ("jar".equals(assetDescriptor.getType())) {
                File jarFile = this.getFilePathForAsset(assetDescriptor.getUrl());
                result.add(jarFile);
            }
        }

        return result;
    }

    /**
     * Get the blaze resources and their corresponding attbs files
     *
     * @return the map of blaze resources and the attribute file for each
     */
    public Map<File, File> getBlazeContents() {
        // Null means not yet computed, and an empty map is cached like any other result.
        if ( this.blazeContents == null ) {
            this.blazeContents = new HashMap<File, File>();
            for (int i = 0; i < this.getAssets().size(); i++) {
                AssetArchetypeDescriptor assetDescriptor = (AssetArchetypeDescriptor) this.getAssets().get(i);
                if ( "resource".equals(assetDescriptor.getType()) && isBlazeResourceUrl(assetDescriptor.getUrl()) ) {
                    String blazeResourceName = getFileNameFromUrl(assetDescriptor.getUrl());
                    if (blazeResourceName != null) {
                        boolean hasAttributeFile = false;
                        // The inner scan pairs a resource with the first asset whose file name is
                        // the resource name plus ".innovator_attbs". For example,
                        // "lib/Pricing.srl?v=3" gives "Pricing.srl", which matches
                        // "x/Pricing.srl.innovator_attbs".
                        for (int j = 0; j < this.getAssets().size(); j++) {
                            AssetArchetypeDescriptor otherAssetDescriptor = (AssetArchetypeDescriptor) this.getAssets().get(j);
                            String otherAssetName = getFileNameFromUrl(otherAssetDescriptor.getUrl());
                            if (isAttbsFileFor(blazeResourceName, otherAssetName)) {
                                this.blazeContents.put(this.getFilePathForAsset(assetDescriptor.getUrl()), this.getFilePathForAsset(otherAssetDescriptor.getUrl()));
                                logger.info(NdStrings.formatOne("BlazeResource", blazeResourceName));
                                hasAttributeFile = true;
                                break;
                            }
                        }
                        // A resource with no attribute file is logged and left out of the map, so
                        // the map can hold fewer entries than there are resources.
                        if (!hasAttributeFile) {
                            logger.info(NdStrings.formatOne("InvalidExtensionContentBlazeResourceMissingAttbs", blazeResourceName));
                        }
                    } else {
                        // A URL with no "/" gives a null name, so the asset is logged and skipped.
                        logger.info(NdStrings.formatOne("InvalidExtensionContentBlazeResource", assetDescriptor.getUrl()));
                    }
                }
            }

        }
        return this.blazeContents;
    }

    /**
     * Get the blaze resources names
     *
     * @return the list of blaze resources names
     */
    public List<String> getBlazeFileNames() {
        // The same resource filter is used, but no attribute file is required, so this list can
        // name resources that getBlazeContents omitted.
        if ( this.blazeFileNames == null) {
            this.blazeFileNames = new ArrayList<String>();
            for (int i = 0; i < this.getAssets().size(); i++) {
                AssetArchetypeDescriptor assetDescriptor = (AssetArchetypeDescriptor) this.getAssets().get(i);
                if ( "resource".equals(assetDescriptor.getType()) && isBlazeResourceUrl(assetDescriptor.getUrl()) ) {
                    this.blazeFileNames.add(getFileNameForAsset(assetDescriptor.getUrl()));
                }
            }
        }
        return this.blazeFileNames;
    }

    public File getRuntimeProperties() {
        // The Boolean has three states: null means not scanned, FALSE means no match, and TRUE
        // means found. There is no break, so the last asset whose name ends in
        // "runtime.properties" wins, and null is returned if none matches.
        if (this.runtimePropertiesLoaded==null) {
            this.runtimePropertiesLoaded = Boolean.FALSE;
            for (int i = 0; i < this.getAssets().size(); i++) {
                AssetArchetypeDescriptor assetDescriptor = (AssetArchetypeDescriptor) this.getAssets().get(i);
                if (assetDescriptor.getName().endsWith("runtime.properties")) {
                    this.runtimePropertiesFile = getFilePathForAsset(assetDescriptor.getUrl());
                    this.runtimePropertiesLoaded = Boolean.TRUE;
                }
            }
        }
        return this.runtimePropertiesFile;
    }

    public File getDesignProperties() {
        // This mirrors getRuntimeProperties, but matches asset names ending in
        // "design.properties".
        if (this.designPropertiesLoaded==null) {
            this.designPropertiesLoaded = Boolean.FALSE;
            for (int i = 0; i < this.getAssets().size(); i++) {
                AssetArchetypeDescriptor assetDescriptor = (AssetArchetypeDescriptor) this.getAssets().get(i);
                if (assetDescriptor.getName().endsWith("design.properties")) {
                    this.designPropertiesFile = getFilePathForAsset(assetDescriptor.getUrl());
                    this.designPropertiesLoaded = Boolean.TRUE;
                }
            }
        }
        return this.designPropertiesFile;
    }

    private Boolean isBlazeResourceUrl(String url) {
        // These are substring tests anywhere in the URL, so "a/b.properties.bak" is also rejected.
        return !url.contains(".properties") && !url.contains(".innovator_attbs");
    }

    /**
     * The name is taken after the last "/" and stops before the first "?". For example,
     * "a/b/R.srl?x=1" gives "R.srl", "a/b/" gives an empty string, and "R.srl" gives null.
     */
    private String getFileNameFromUrl(String url) {
        String name = null;
        if (url.contains("/")) {
            int lp = url.lastIndexOf("/");
            if (url.length() > lp) {
                if (url.contains("?")) {
                    name = url.substring(lp + 1, url.indexOf("?"));
                } else {
                    name = url.substring(lp + 1);
                }
            }
        }
        return name;
    }

    private Boolean isAttbsFileFor(String blazeAssetName, String attbsFileName) {
        // This is an exact, case-sensitive comparison of the two names.
        return (blazeAssetName + ".innovator_attbs").equals(attbsFileName);
    }

    private void loadSupportedFactories() {
        // Emptiness is the only guard. Because the defaults below always add entries, the
        // descriptor is parsed at most once.
        if (this.supportedFactories.isEmpty()) {
            Object parameterObj = this.getComponentDescriptor().getAttributes().get("attributes");
            // Only values that are HashMap instances are followed, both here and for the nested
            // properties map; anything else is ignored silently.
            if (parameterObj instanceof HashMap) {
                Object decisionModelerPropertiesObj = ((HashMap) parameterObj).get("decisionModelerProperties");
                if (decisionModelerPropertiesObj instanceof HashMap) {
                    HashMap decisionModelerProperties = (HashMap) decisionModelerPropertiesObj;
                    Object decisionModelerVersionObj = decisionModelerProperties.get("decisionModelerVersion");
                    if ( decisionModelerVersionObj instanceof String) {
                        // The version and autoImport flag are recorded as side effects of loading
                        // factories, and only when their types match.
                        this.decisionModelerVersion = (String)decisionModelerVersionObj;
                    }
                    Object autoImportObj = decisionModelerProperties.get("autoImport");
                    if ( autoImportObj instanceof Boolean) {
                        this.autoImport = (Boolean)autoImportObj;
                    }
                    Object factoryIdsObj = decisionModelerProperties.get("decisionModelerFactoryIds");
                    if (factoryIdsObj instanceof List) {
                        List factoryIds = (List) factoryIdsObj;
                        for (int i = 0; i < factoryIds.size(); i++) {
                            // Each element is converted with toString, so a numeric ID such as 7
                            // becomes "7". Only IDs passing isFactoryAllowed are kept.
                            String factoryId = factoryIds.get(i).toString();
                            if (NdComponentExtensionConstants.isFactoryAllowed(factoryId)) {
                                this.supportedFactories.add(factoryId);
                            } else {
                                logger.info("FactoryNotYetSupported", factoryId);
                            }
                        }
                    }
                }
            }

            // No factories specified, fall back to the default factories
            if (this.supportedFactories.isEmpty()) {
                // These two defaults are used whenever parsing yields no allowed factory,
                // including when the attributes are missing.
                this.supportedFactories.add("RulesetBKM");
                this.supportedFactories.add("FunctionBKM");
            }
        }
    }

    private NdLogger logger = NdLog4JConsoleFactory.getLogger(this.getClass().getName());


    private String decisionModelerVersion;
    private Boolean autoImport;
    /**
     * Maps each resource File to its attribute File, and is filled by getBlazeContents.
     */
    private Map<File, File> blazeContents;
    private List<String> blazeFileNames;
    /**
     * These flags are Boolean rather than boolean so that null can mark "not yet scanned".
     */
    private Boolean designPropertiesLoaded;
    private Boolean runtimePropertiesLoaded;
    private File designPropertiesFile;
    private File runtimePropertiesFile;
    /**
     * The list is created eagerly, and its emptiness is what triggers loadSupportedFactories.
     */
    private List<String> supportedFactories = new ArrayList<String>();
}
