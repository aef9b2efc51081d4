/*
 * Wraps one extension's descriptor file. load() parses the file into an ArchetypeDescriptor and
 * copies its asset contributions into the asset list. The name, id and type accessors read from
 * that parsed descriptor, so they throw NullPointerException until load() has run. The id joins
 * group id and artifact id, and the static helpers use it to compare extensions. Asset URLs are
 * resolved to files relative to the folder that holds the descriptor file.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.util.NdBaseObject;
import com.fico.dmp.component.descriptor.ArchetypeDescriptor;
import com.fico.dmp.component.descriptor.AssetArchetypeDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NdComponentExtension {
    public NdComponentExtension(File assetDescriptorFile) {
       
        this.descriptorFile = assetDescriptorFile;
        
    }
    
    
    
    /**
     * Joins group id and artifact id with an underscore, e.g. group "com.acme" and artifact
     * "rules" give "com.acme_rules".
     */
    public static String getExtensionId(ArchetypeDescriptor archetypeDescriptor){
        return archetypeDescriptor.getGroupId() + "_" + archetypeDescriptor.getArtifactId();
    }
    
    
    public static boolean areExtensionsEqual(ArchetypeDescriptor archetypeDescriptor1, ArchetypeDescriptor archetypeDescriptor2){
        return NdBaseObject.areEqual(getExtensionId(archetypeDescriptor1), getExtensionId(archetypeDescriptor2));
    }
    
    
    /**
     * The extension side uses getId(), so the extension must already be loaded.
     */
    public static boolean areExtensionsEqual(NdComponentExtension extension, ArchetypeDescriptor archetypeDescriptor2){
        return NdBaseObject.areEqual(extension.getId(),  getExtensionId(archetypeDescriptor2));
    }
    
    
    /**
     * Replaces the parsed descriptor but appends to _assets without clearing it, so assets from
     * every call accumulate in the list.
     */
    public void load() throws IOException {
        componentDescriptor = ArchetypeDescriptor.fromJSON(descriptorFile);
        
         List contributions = componentDescriptor.getContributions();
         // A descriptor with no contributions leaves the asset list as it was, and contributions
         // of any other type are skipped.
         if (contributions != null){
             for (int j=0;j<contributions.size();j++) {
                 if (contributions.get(j) instanceof AssetArchetypeDescriptor){
                     _assets.add((AssetArchetypeDescriptor)contributions.get(j));
                     
                 } 
              }
         }
    }
    
    
    /**
     * For a catalog URL such as ".../rest/dmp/runtime/catalog/assets/x/content/img/a.png?v=1", the
     * text between "content/" and "?" is kept, giving "img/a.png".
     */
    protected File getFilePathForAsset(String url) {
        File extensionFilePath = descriptorFile.getParentFile();
        String filepath = url;

        if (url.contains(NdComponentExtensionConstants.DMP_MANAGER_URL_PATH_PREFIX)) {
            // Keep the part between the content segment and the query string
            filepath = filepath.substring(
                    filepath.indexOf("content/")
                            + "content/".length(),
                    filepath.indexOf("?"));

        } else if (url.contains("?")) {
            // Not a URL, so just modify the string a little to allow creation
            // of File
            filepath = filepath.substring(0,
                    filepath.indexOf("?"));
        }

        // A plain "a.png?v=1" becomes "a.png", and text without "?" is used unchanged; each result
        // is resolved against the descriptor's parent folder.
        return new File(extensionFilePath, filepath);

    }
    
    protected String getFileNameForAsset(String assetUrl) {
        
        // Keeps only the last path segment, e.g. "img/a.png" gives "a.png".
        return this.getFilePathForAsset(assetUrl).getName();
    }

    public List<AssetArchetypeDescriptor> getAssets() {
        return _assets;
    }
    
    
    public void setAssets(List<AssetArchetypeDescriptor> assets){
        // Swaps the list reference, so a later load() appends to the list passed in here.
        _assets = assets;
    }
    
    
    public ArchetypeDescriptor getComponentDescriptor(){
        return componentDescriptor;
    }
    
    public File getAssetArchetypeDescriptorFile(){
        return descriptorFile;
    }
    
    public String getName(){
        return componentDescriptor.getName();
    }
    
    public String getId(){
        return getExtensionId(componentDescriptor);
    }
    
    
    public String getType(){
        return componentDescriptor.getType();
    }
    
    
    /**
     * Filled by load() with the asset contributions and left reachable by subclasses.
     */
    protected List<AssetArchetypeDescriptor> _assets = new ArrayList<AssetArchetypeDescriptor>();
    
    private File descriptorFile;
    private ArchetypeDescriptor componentDescriptor;

}
