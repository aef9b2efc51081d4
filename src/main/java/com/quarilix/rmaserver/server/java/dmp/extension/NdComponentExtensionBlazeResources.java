/*
 * Checks one Blaze extension's contents for conflicts and writes them into repository factory
 * folders. Blaze contents map each content file to its attribute properties file.
 * checkForResourceConflicts rejects file names already used by the listed extensions or found in
 * the reserved-name list, and rejects guids that are missing or already used. applyBlazeResources
 * then, for each supported factory, creates or updates one workspace item per content file and
 * checks them all in at that factory's folder. Both methods return at once when the extension has
 * no contents, and every failure is raised as
 * NdComponentExtensionRepositoryContentConflictException.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class NdComponentExtensionBlazeResources {
    /**
     * extensions is the list that this extension's file names and guids are compared against, and
     * romContext supplies the repository root for lookups.
     */
    public NdComponentExtensionBlazeResources(NdComponentBlazeExtension extension, List<NdComponentBlazeExtension> extensions, NdRomConnectionContext romContext){
        this.extension = extension;
        this.romContext = romContext;
        this.extensions = extensions;
    }
    

    
    /**
     * File names are checked before guids, and the first conflict found throws and ends the check.
     */
    public void checkForResourceConflicts() throws NdComponentExtensionRepositoryContentConflictException{

        if (extension.getBlazeContents() == null || extension.getBlazeContents().isEmpty()){
            return;
        }

        
        checkBlazeFileNameConflicts();
        
        checkGuidConflicts();
    }
    
    
    /**
     * Runs no conflict checks itself; it only writes the contents into the factories.
     */
    public void applyBlazeResources() throws NdComponentExtensionRepositoryContentConflictException {
        // Load extension blaze contents to the factories

        if (this.extension.getBlazeContents() == null || extension.getBlazeContents().isEmpty()){
            return;
        }

        addBlazeContentsToFactories();
    }
    
    
    
    private void checkBlazeFileNameConflicts() throws NdComponentExtensionRepositoryContentConflictException{
        List<String> blazeFileNames = extension.getBlazeFileNames();
        
        
        // For each name, every listed extension is searched first, then the reserved list, so
        // "Deployment Definition" is rejected even when no other extension uses it.
        for (int i=0;i<blazeFileNames.size();i++){
            String fileName = blazeFileNames.get(i);
            
            for (int j=0;j<extensions.size();j++){
                NdComponentBlazeExtension ext = extensions.get(j);
                
                List<String> existingBlazeFileNames = ext.getBlazeFileNames();
                
                if (existingBlazeFileNames.contains(fileName)){

                    String msg = NdStrings.formatTwo("ExtensionDupName", fileName, ext.getName());

                    throw new NdComponentExtensionRepositoryContentConflictException(msg);
                }
            }
            
            if (NdComponentExtensionConstants.whiteListedBlazeResourceNames.contains(fileName)){
                String msg = NdStrings.formatOne("ExtensionWhitelistBlazeResource", fileName);
                throw new NdComponentExtensionRepositoryContentConflictException(msg); 
            }
        }
    }

    /**
     * The item array has one slot per content file and is reused for each factory. The index
     * restarts at zero, and every file either fills its slot or throws, so each pass overwrites
     * the whole array before check-in.
     */
    private void addBlazeContentsToFactories() throws NdComponentExtensionRepositoryContentConflictException {
        List<String> supportedFactories = extension.getSupportedFactories();
        
        Map<File, File> blazeContents = extension.getBlazeContents();
        
        NdWorkspaceItem[] blazeContentItems = new NdWorkspaceItem[blazeContents.size()];
        boolean errorThrown = false;
        
        for(int index=0;index<supportedFactories.size() && !errorThrown;index++) {
            String factoryType = supportedFactories.get(index);
            logger.info("Adding Extension content to factory " + factoryType);
            
            int i=0;
            
            // Maps the factory id to its folder, e.g. "RulesetBKM" to "/Project
            // Templates/RulesetBKM Folder".
            NdLocation location =NdLocationFactory.createLocation(NdComponentExtensionConstants.factoryLocationMap.get(factoryType));
            
            for(File blazeContentFile: blazeContents.keySet()){
                logger.info("Processing file " + blazeContentFile.getAbsolutePath());
                try{
                    NdWorkspaceItem item = null;
                    // Updates in place only for a name in the overwrite list under the RulesetBKM
                    // factory; "initializeRuleset" is updated there but created new under
                    // FunctionBKM.
                    boolean overwriteExistingEntry = isOverwriteEntry(blazeContentFile.getName(),factoryType); 
                    
                    if (overwriteExistingEntry) {
                        item = updateExistingItem(location, blazeContentFile, blazeContents.get(blazeContentFile));
                    } 
                    else {
                        item = createNewItem(location, blazeContentFile, blazeContents.get(blazeContentFile));
                    }
                    blazeContentItems[i++] = item;
                }
                catch(Exception e){
                    String message = NdStrings.formatTwo("ErrorAddingBlazeContent",blazeContentFile.getName(),supportedFactories.get(index));
                    logger.warning(message, e);
                    
                    errorThrown = true;
                    throw new NdComponentExtensionRepositoryContentConflictException(message, e);
                    
                }
            }
            
            try{
                // All items for this factory are checked in with one call after every file has
                // been processed.
                checkInItems(location, blazeContentItems);
            }
            catch(NdRepositoryException nre){
                String message = NdStrings.formatOne("CannotCheckinContentToLocation",location);
                logger.warning(message, nre);
                errorThrown = true;
                throw new NdComponentExtensionRepositoryContentConflictException(message, nre);
            }
            

        }
    }

    private boolean isOverwriteEntry(String blazeContentFile, String factoryType) {
        return NdComponentExtensionConstants.isExistingEntry(blazeContentFile) 
                && factoryType.equals(NdComponentExtensionConstants.RulesetBKMFactoryId);
    }

    /**
     * The content is decoded with the platform default charset, and the attributes from the
     * properties file are attached when the item is added to the directory.
     */
    private NdWorkspaceItem createNewItem(NdLocation location,File blazeContentFile, File attbFile) throws NdRepositoryException,
                                                                                                           FileNotFoundException,
                                                                                                           IOException {
        NdRepositoryEntryAttribute[] attbs = loadAttributes(attbFile);
        String content = new String(NdIOUtil.readAllBytes(blazeContentFile));
        NdWorkspaceDirectory directory = lookupWorkspaceDirectory(location);
        NdWorkspaceItem workspaceItem = directory.createWorkspaceItem(blazeContentFile.getName(), true);
        directory.addRepositoryItem(workspaceItem,
                                    new NdRepositoryItemContent(content),attbs);
        return workspaceItem;
    }

    /**
     * Finds the entry named after the file under the location, checks it out, then replaces its
     * content. The method returns null when that entry is not an item, and the null goes into the
     * check-in array.
     */
    private NdWorkspaceItem updateExistingItem(NdLocation location, File blazeContentFile,
                                    File attbFile) throws NdRepositoryException, FileNotFoundException,
                                                          IOException {
        NdWorkspaceItem updatedItem = null;
        loadAttributes(attbFile);
        String content = new String(NdIOUtil.readAllBytes(blazeContentFile));
        NdWorkspaceDirectory directory = lookupWorkspaceDirectory(location);
        NdWorkspaceEntry workspaceEntry = lookupWorkspaceEntry( NdLocationFactory.createLocation(location + "/" + blazeContentFile.getName()));
        workspaceEntry.checkOut();
        NdRepositoryItemContent itemContent = new NdRepositoryItemContent(content);
        if (workspaceEntry instanceof NdWorkspaceItem) {
            updatedItem = (NdWorkspaceItem)workspaceEntry;
            updatedItem.setContent(itemContent);
            logger.info("Updating content " + directory.getName() + updatedItem.getName());
        } else {
            logger.warning("Workspace Entry is not an item " + workspaceEntry);
        }
        return updatedItem;
        
    }
    
  
    
    private void checkGuidConflicts() throws NdComponentExtensionRepositoryContentConflictException{
       // Each attribute file is read and checked in turn, and any read error is rethrown with a
       // generic access-error message.
       Map<File,File> blazeContents = extension.getBlazeContents();
       
       for(File attbFile: blazeContents.values()){
           try{
               NdRepositoryEntryAttribute attbs[] = loadAttributes(attbFile);
               
               checkGuidUnique(attbs);
           }
           catch(IOException exception){
               String msg = NdStrings.getMessage("AttbFileAccessError");
               logger.warning(msg, exception);
               
               throw new NdComponentExtensionRepositoryContentConflictException(msg, exception);
           }
       }
        
    }
    
    /**
     * Fails when the attributes have no "guid" key, or when another listed extension already uses
     * the same guid; that message names the other extension's innovator.
     */
    private void checkGuidUnique(NdRepositoryEntryAttribute[] attbs) throws IOException, NdComponentExtensionRepositoryContentConflictException{
        String guid = getGuid(attbs);
        if (guid == null){
            String msg = NdStrings.getMessage("NullGuidError");
            throw new NdComponentExtensionRepositoryContentConflictException(msg);
        }
        NdRepositoryEntryAttribute[] dupAttbs = findAttributesByGuid(guid);
        if (dupAttbs != null){
            String msg = NdStrings.formatTwo("GuidInUseError", guid, getInnovatorName(dupAttbs));
            throw new NdComponentExtensionRepositoryContentConflictException(msg);
        }        
        
    }

    /**
     * Re-reads every attribute file of each listed extension on every call. The search stops at
     * the first matching guid, and the method returns null when none matches.
     */
    private NdRepositoryEntryAttribute[] findAttributesByGuid(String guid) throws IOException {
        NdRepositoryEntryAttribute[] attbs = null;
        
        Iterator<NdComponentBlazeExtension> iter = extensions.iterator();
        while (iter.hasNext() && attbs == null){
            NdComponentBlazeExtension ext = iter.next();
            Map<File,File> blazeContents = ext.getBlazeContents();
            
            for(File attbFile: blazeContents.values()){
                NdRepositoryEntryAttribute[] candidateAttbs = loadAttributes(attbFile);
                String candidateGuid = getGuid(candidateAttbs);
                if (guid.equals(candidateGuid)){
                    attbs = candidateAttbs;
                    break;
                }
            }
        }
        
        return attbs;
    }
    
    /**
     * Returns the value of the first "guid" attribute, or null when there is none.
     */
    private String getGuid (NdRepositoryEntryAttribute[] attbs){
        String guid = null;
        
        for (int i=0;i<attbs.length && guid == null;i++){
            if ("guid".equals(attbs[i].getAttbId())){
                guid = attbs[i].getAttbValue();
            }
        }
        
        return guid;
    }
    
    /**
     * Prefers "innovatorName" and falls back to "innovatorDisplayName". The result is null when
     * neither is present, and the null is then passed into the conflict message.
     */
    private String getInnovatorName (NdRepositoryEntryAttribute[] attbs){
        String name = null;
        
        for (int i=0;i<attbs.length && name == null;i++){
            if ("innovatorName".equals(attbs[i].getAttbId())){
                name = attbs[i].getAttbValue();
            }
        }
        
        if (name == null){
            for (int i=0;i<attbs.length && name == null;i++){
                if ("innovatorDisplayName".equals(attbs[i].getAttbId())){
                    name = attbs[i].getAttbValue();
                }
            }
        }
        
        return name;
    }
    
    /**
     * Turns each property into one attribute, e.g. a line "guid=abc" gives attribute id "guid"
     * with value "abc". The order follows the property set's iteration, not the order of lines in
     * the file.
     */
    private NdRepositoryEntryAttribute[] loadAttributes(File attbsFile) throws IOException{
        Properties attbsProperties = new Properties();
        attbsProperties.load(new FileInputStream(attbsFile));
        Set<String> propertyNames = attbsProperties.stringPropertyNames();
        
        NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[propertyNames.size()];
        int i=0;
        for (String name: propertyNames){
            String value = attbsProperties.getProperty(name);
            attbs[i++] = new NdRepositoryEntryAttribute(name, value);
        }
        
        return attbs;
    }

    private NdWorkspaceDirectory lookupWorkspaceDirectory(NdLocation location) throws NdRepositoryException {
        // The cast throws ClassCastException when the location resolves to something other than a
        // directory.
        return (NdWorkspaceDirectory) lookupWorkspaceEntry(location);
    }
    
    /**
     * Resolves the location starting from the root directory of the repository connection.
     */
    private NdWorkspaceEntry lookupWorkspaceEntry(NdLocation location) throws NdRepositoryException {
        return NdRepositorySupport.lookupWorkspaceEntry(
                                                (NdWorkspaceDirectory)this.romContext.getRoot().getWorkspaceEntry(),
                                                location);
    }
    
    private void checkInItems( NdLocation location,
            NdWorkspaceItem[] workspaceEntries) throws NdRepositoryException {
        NdWorkspaceDirectory directory = lookupWorkspaceDirectory(location);
        logger.info("checking in " + workspaceEntries.length + " " + directory.getPhysicalRepositoryEntry().getContainerDirectory());
        directory.checkIn(workspaceEntries, NdStrings.getMessage("CheckingInContentComments"), false, true);

    }


    private NdRomConnectionContext romContext;
    private NdComponentBlazeExtension extension;
    private List<NdComponentBlazeExtension> extensions;

    /**
     * Each instance gets a logger named after its runtime class.
     */
    private NdLogger logger = NdLog4JConsoleFactory.getLogger(this.getClass().getName());
}
