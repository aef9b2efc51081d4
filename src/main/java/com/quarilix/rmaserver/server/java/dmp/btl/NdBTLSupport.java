/*
 * Keeps a Business Terms Library jar, published by the Business Terms Manager component of the
 * current DMP solution, in step with a Java BOM named after the library in the common DM project.
 * A sync check first asks whether that BOM exists and then compares the checksum of the local jar
 * in the project jars folder with the checksum the Business Terms Manager reports. When the two
 * differ, an import downloads the jar, removes BOM classes taken from the old jar, saves the new
 * jar as a project-jar resource, refreshes the classpath and adds the new jar's classes to the
 * BOM, creating the BTL folder and BOM if needed. Deletion removes the BTL folder and any jars
 * named after the BOMs it held. The Business Terms Manager URL is kept in a static field that is
 * resolved on first use and then shared by all instances. Every helper that opens the common
 * project disposes of it again.
 */
package com.quarilix.rmaserver.server.java.dmp.btl;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaClass;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaBomImpl;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.rmaserver.resources.NdRmaClassPathInfo;
import com.quarilix.rmaserver.resources.NdRmaProjectJarsResourceManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdRmaServerFileResource;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.system.NdSemaphore;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromBomConstructContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContentImpl;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.rest.client.BTMUtil;
import com.fico.dmp.rest.client.DMPRestClient;
import com.fico.dmp.rest.client.DMPUserComponent;
import com.fico.dmp.rest.client.DMPWebClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Support for Business Terms Library
 */
public class NdBTLSupport {

    private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdBTLSupport.class.getName());
    /**
     * Shared by all instances and filled in by resolveBtmUrl once a lookup succeeds.
     * checksumMatches and importLibrary read it without resolving it, so they rely on
     * getDefaultLibraryId2 having run first in the same flow.
     */
    private static String btmUrl = null;
    private NdRmaSession rmaSession;
    private NdDMPContext dmpContext;
    /**
     * Built from the file repository folder; its projectJarsDir is where the library jar is saved,
     * checksummed and read for class names.
     */
    private NdUploadRulesSupport.ComponentPathInfo componentPathInfo;
    /**
     * One permit, so imports through this instance run one at a time; separate instances do not
     * share it.
     */
    private NdSemaphore semaphore = new NdSemaphore(1);

    /**
     * The repository connection is cast to a file repository connection, so a session backed by
     * any other connection type fails here with a ClassCastException.
     */
    public NdBTLSupport(NdRmaSession rmaSession) {
        this.rmaSession = rmaSession;
        this.dmpContext = NdDMPUtil.getDMPContext();
        String projectsDir = ((NdFileRepositoryConnection) rmaSession.getRepository().getRepositoryConnection()).getRepositoryFolder();
        this.componentPathInfo = new NdUploadRulesSupport.ComponentPathInfo(projectsDir, rmaSession.getSessionProperties().isBKMHostEnabled());
    }

    /**
     * Works only on the fixed library "DefaultTermLibrary". Returns true when the library was
     * already in sync or an import succeeded, and false when the import found nothing to download.
     * Failures are logged and rethrown unchanged.
     */
    public boolean synchronize() throws Exception {
        boolean result = false;
        String libraryName = "DefaultTermLibrary";

        try {
            result = ensureSynchronized(libraryName);
        } catch (Exception e) {
            logger.severe(NdStrings.lookupString("FailedSync"), e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Same check that synchronize runs first, but it never downloads or changes anything.
     */
    public boolean isSynchronized() throws Exception {
        boolean result = false;
        String libraryName = "DefaultTermLibrary";

        try {
            result = checkSynchronized(libraryName);
        } catch (Exception e) {
            logger.severe(NdStrings.lookupString("CouldNotGetSyncStatus"), e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Checks only that the library's Java BOM exists in the common project; unlike isSynchronized,
     * it never contacts the Business Terms Manager.
     */
    public boolean isIntegrated() throws NdRMAException {
        String libraryName = "DefaultTermLibrary";
        return hasBom(libraryName);
    }

    /**
     * Works in two phases. It first deletes the BTL folder from the common project, collecting
     * library names from the entries inside it. It then deletes project-jar resources named after
     * those libraries and, only if a resource was deleted, refreshes the classpath.
     */
    public void deleteBTLResources() throws Exception {
        NdRmaProject commonProject = null;
        NdPromProject commonSourceProject;
        boolean isDeleted = false;
        NdRomDirectory commonProjFolder = null;
        NdArrayList btlNames = new NdArrayList();

        try {
            commonProject = openCommonProject();
            commonSourceProject = ((NdRmaProjectImpl) commonProject).getPromProject();
            if (commonSourceProject != null) {
                // The folder is looked up by absolute location; if it or its BTL subfolder is
                // missing, nothing is deleted and no names are collected, so the jar phase is
                // skipped too.
                commonProjFolder = (NdRomDirectory) commonSourceProject.getRomRoot().lookupEntry(NdLocationFactory.createLocation(  /* NON-NLS */
                        "/Common DM Project Folder")); /* NON-NLS */
                if (commonProjFolder != null) {
                    NdRomDirectory btlDir = (NdRomDirectory)commonProjFolder.lookupEntry(NdLocationFactory.createLocation("BTL"));
                    if (btlDir != null) {
                        // Under version control the parent folder is checked out before its BTL
                        // child is deleted and checked in afterwards, so the deletion is recorded
                        // against the parent.
                        if (rmaSession.getRepository().isVersionControlled()) {
                            commonProjFolder.getWorkspaceEntry().checkOut();
                        }

                        NdRomEntry entries[] = btlDir.getEntries();
                        for(NdRomEntry e:entries){
                            // Recovers the library name from the BOM display name; for example,
                            // "DefaultTermLibrary Java Business Object Model" gives
                            // "DefaultTermLibrary". An entry whose name lacks the suffix is added
                            // with its whole display name.
                            String btlName = e.getDisplayName().split(" Java Business Object Model")[0]; //NON-NLS
                            btlNames.add(btlName);
                        }
                        // Deletes the whole BTL directory, including any entries that are not
                        // BOMs.
                        btlDir.getWorkspaceEntry().delete();

                        logger.info(NdStrings.lookupString("DeleteBTLFolder"));

                        if (rmaSession.getRepository().isVersionControlled()) {
                            commonProjFolder.getWorkspaceEntry().checkIn(NdStrings.lookupString("DeleteBTLFolder"));
                        }
                    }
                }
            }

            // The project is disposed of before the jar phase, which works only through the
            // resource manager and the file system.
            if (commonProject != null) {
                NdRmaServiceSupport.projectDispose(commonProject);
            }

            // If no names were collected, no jars are touched and isDeleted stays false.
            if(componentPathInfo.projectJarsDir.exists() && !btlNames.isEmpty()) {
                Object resourceMgr = rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
                if (resourceMgr instanceof NdRmaResourceManagerFactory) {
                    NdRmaProjectJarsResourceManager projectJarsResMgr =
                            (NdRmaProjectJarsResourceManager) ((NdRmaResourceManagerFactory) resourceMgr).getProjectJarsResourceManager();

                    for (int i = 0; i < btlNames.size(); i++) {
                        String btlJarName = btlNames.get(i) + ".jar";

                        // A jar is looked up in the resource manager only when a file with that
                        // name exists in the project jars folder, and every resource with that
                        // exact name is then deleted.
                        if (new File(componentPathInfo.projectJarsDir.getAbsolutePath(), btlJarName).exists()) {
                            for (NdRmaServerFileResource res : projectJarsResMgr.getResources(true)) {
                                if (res.getName().equals(btlJarName)) {
                                    projectJarsResMgr.deleteResource(res.getId());
                                    isDeleted = true;
                                }
                            }
                        }
                    }
                }
            }

            // Both the common project classpath and the project endpoints classpath are refreshed
            // so that the removed jar drops out of each.
            if(isDeleted){
                logger.info(NdStrings.lookupString("DeleteBTLJar"));
                updateProjectClasspath();
                NdRmaProjectEndpointsHelper.syncProjectClasspath(rmaSession);
            }
        } catch (NdRomException | NdRepositoryException e) {
            logger.severe(NdStrings.lookupString("CouldNotDeleteBtl"), ((NdWrappedException)e).getMessage());
            throw e;
        } catch(NdRmaServerException e){
            logger.severe(NdStrings.lookupString("CouldNotDeleteBtlJar"), e.getMessage());
            throw e;
        } catch(NdRMAException e) {
            logger.severe(NdStrings.lookupString("UpdateClasspathFailed"), e.getMessage());
            throw e;
        }
    }

    // ensures that the business terms library is synchronized
    private boolean ensureSynchronized(String libraryName) throws Exception {

        boolean result = false;

        boolean isSync = checkSynchronized(libraryName);

        if (!isSync) {
            String libraryId = getDefaultLibraryId2();
            boolean ret = importLibrary(libraryName, libraryId);
            if (ret) {
                result = true;
            }
        } else {
            logger.info(NdStrings.format("AlreadyInSync",libraryName));
            result = true;
        }

        return result;
    }

    // check that the BOM exists and the local jar checksum matches
    private boolean checkSynchronized(String librarayName) throws Exception {
        boolean result = false;
        boolean ret = hasBom(librarayName);

        if (ret) {
            String libraryId = getDefaultLibraryId2();
            ret = checksumMatches(librarayName, libraryId);
            if(ret){
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null, without an error, when no Business Terms Manager URL could be resolved. A
     * failure to get the user access token is logged and rethrown.
     */
    private String getDefaultLibraryId2() throws NdRMAException, DMPWebClientException, DMPException {
        String result = null;

        try {
            final String token = dmpContext.getUserAccessToken();
            resolveBtmUrl();
            if (btmUrl != null) {
                // The token is read once into a final local, and this Callable hands that same
                // token to BTMUtil each time it is asked.
                BTMUtil btmUtil = new BTMUtil(new Callable<String>() {
                    @Override
                    public String call() {
                        return token;
                    }
                });
                result = btmUtil.getDefaultLibraryId(btmUrl);
            }
        } catch (DMPException e) {
            logger.severe(NdStrings.lookupString("NoAccessTokenForId"));
            throw e;
        }
        return result;
    }

    // check checksum of local jar matches that of remote jar
    private boolean checksumMatches(String libraryName, String libraryId) throws Exception {

        final String token = dmpContext.getUserAccessToken();

        boolean result = false;
        BTMUtil btmUtil = new BTMUtil(new Callable<String>() {
            @Override
            public String call() {
                return token;
            }
        });

        if (libraryId != null) {
            Map attrs = btmUtil.getLibraryAttributes(btmUrl, libraryId);

            if (!attrs.isEmpty()) {
                String remoteJarChecksum = (String) attrs.get("checksum"); //NON-NLS
                String remoteJarDownloadUrl = (String) attrs.get("url");   //NON-NLS
                String remoteJarFileName = (String) attrs.get("fileName");     //NON-NLS

                if (remoteJarChecksum == null || remoteJarDownloadUrl == null || remoteJarFileName == null) {
                    logger.info(NdStrings.format("InvalidAttributes", libraryName));
                    throw new DMPWebClientException(NdStrings.format("InvalidAttributes", libraryName));
                }

                String jarFileName = libraryName + ".jar";
                // Builds the path from the folder's string form; for example, the jar for
                // "DefaultTermLibrary" is checked at projectJarsDir/DefaultTermLibrary.jar.
                String jarPath = componentPathInfo.projectJarsDir + "/" + jarFileName;
                try {
                    String resourceChecksum;
                    resourceChecksum = btmUtil.getFileChecksum(jarPath);
                    if (remoteJarChecksum.equals(resourceChecksum)) {
                        result = true;
                    }
                } catch (NoSuchAlgorithmException | IOException e) {
                    logger.info(NdStrings.format("ErrorRetrieveChecksum", jarFileName));
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Looks for the BOM named "<library> Java Business Object Model"; for example,
     * "DefaultTermLibrary Java Business Object Model". The common project is opened here and
     * disposed of in finally, whether or not the lookup succeeds.
     */
    private boolean hasBom(String libraryName) throws NdRMAException {
        boolean result = false;
        NdRmaProject commonProject = null;

        try {
            String bomName = libraryName + " Java Business Object Model";
            commonProject = openCommonProject();

            if (commonProject != null) {
                NdRmaBom bom = findBom(bomName, commonProject);
                if (bom != null) {
                    result = true;
                }
            }
        } catch (NdRMAException e) {
            logger.severe(NdStrings.lookupString("CouldNotGetIntStatus"));
            throw e;
        } finally {
            if (commonProject != null) {
                NdRmaServiceSupport.projectDispose(commonProject);
            }
        }
        return result;
    }

    // Look up the Business Terms Manager design URL of the current solution
    private void resolveBtmUrl() throws NdRMAException, DMPWebClientException {

        String APP_SERVER_URL = null;
        String _solutionUUID = null;

        if (btmUrl == null || btmUrl.isEmpty()) {
            if (dmpContext != null) {
                _solutionUUID = dmpContext.getSolutionUUID();
                APP_SERVER_URL = NdDMPUtil.getAppServerUrl();
            }
            // This also covers a null dmpContext, because both values then stay null; it prevents
            // the token lookup below from running on a null context.
            if (APP_SERVER_URL == null || _solutionUUID == null) {
                return;
            }

            String userAccessToken = null;
            try {
                userAccessToken = dmpContext.getUserAccessToken();

            } catch (DMPException e) {
                throw new NdRMAException(NdStrings.lookupString("NoAccessToken"), e); //NON-NLS
            }

            DMPRestClient dmpRestClient = new DMPRestClient(APP_SERVER_URL, userAccessToken, false);

            List<DMPUserComponent> componentList = null;
            try {
                componentList = dmpRestClient.getSolutionComponentsByType(_solutionUUID, "Business Terms Manager");     //NON-NLS
                if (componentList != null) {
                    for (DMPUserComponent comp : componentList) {
                        // The server query is already filtered by type; this check confirms the
                        // type again. The first matching component with a non-null design URL is
                        // used.
                        if (comp.getType().equals("Business Terms Manager")) {                                  //NON-NLS
                            btmUrl = comp.getDesignComponentUrl();
                            if (btmUrl != null) {
                                logger.info(NdStrings.lookupString("RetrieveBTMUrl"));
                                break;
                            }
                        }
                    }
                }

            } catch (DMPWebClientException e) {
                logger.severe(NdStrings.lookupString("CouldNotRetrieveBTMUrl"));
                throw e;
            }
        }
    }

    /**
     * The order of the three steps matters. removeImportedClasses reads class names from the old
     * jar still on disk; saveJarResource then replaces that jar; addClassesToBom reads class names
     * from the new one. Returns false when no attributes or no download URL are published, and
     * throws when the download yields no stream.
     */
    private boolean importLibrary(String libraryName,String libraryId)throws Exception{
        InputStream btlJarInputStream = null;
        boolean isSuccess = false;

        try {
            final String token = dmpContext.getUserAccessToken();
            BTMUtil btmUtil = new BTMUtil(new Callable<String>() {
                @Override
                public String call() {
                    return token;
                }
            });

            if (rmaSession == null) {
                logger.info(NdStrings.lookupString("NoRmaSession"));
                throw new NdRMAException(NdStrings.lookupString("NoRmaSession"));
            }

            // The permit is taken before the folder is created, so concurrent imports through this
            // instance do not both try to create it.
            semaphore.acquire();
            if (!componentPathInfo.projectJarsDir.exists()) {
                // mkdir creates only the last folder level, so a missing parent folder also ends
                // in the CouldNotCreateDir error.
                if (!componentPathInfo.projectJarsDir.mkdir()) {
                    throw new NdRMAException(NdStrings.lookupString("CouldNotCreateDir"));
                }
            }

            Map attrs = btmUtil.getLibraryAttributes(btmUrl, libraryId);
            if (!attrs.isEmpty()) {
                String remoteJarDownloadUrl = (String) attrs.get("url");   //NON-NLS

                // A missing or empty download URL returns false without an error or a log entry.
                if (remoteJarDownloadUrl != null && !remoteJarDownloadUrl.isEmpty()) {
                    btlJarInputStream = btmUtil.getBTLArtifact(btmUrl, remoteJarDownloadUrl);
                    if (btlJarInputStream != null) {
                        // remove classes before importing new business terms library
                        removeImportedClasses(libraryName);
                        // copy library JAR file to 'projectJars' folder
                        saveJarResource(libraryName, btlJarInputStream);
                        // add classes to BOM
                        addClassesToBom(libraryName);

                        isSuccess = true;
                    } else {
                        logger.info(NdStrings.formatWithTwo("CouldNotImportJar", libraryName, btmUrl));
                        throw new NdRMAException(NdStrings.formatWithTwo("CouldNotImportJar", libraryName, btmUrl));
                    }
                }
            }else {
                logger.info(NdStrings.formatWithTwo("NoPublishedJarToImport", libraryName, btmUrl));
            }
        } catch (DMPException e) {
            logger.severe(NdStrings.lookupString("NoAccessTokenForLibraries"));
            throw e;
        }  finally {
            // The downloaded stream is closed here, after saveJarResource has consumed it.
            NdIOUtil.closeSafely(btlJarInputStream);
            semaphore.release();
        }
        return isSuccess;
    }

    /**
     * Saves the stream as a single project-jar resource named "<library>.jar", with the file name
     * sanitised, and then refreshes the common project classpath. Throws when the session has no
     * resource manager factory. No project is passed to the resource manager, because
     * commonProject is never assigned.
     */
    private void saveJarResource(String libraryName, InputStream jarStream) throws NdWrappedException {
        NdRmaProject commonProject = null;
        String libraryJarName = libraryName + ".jar";
        Object rMgrFactory = rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");

        if (rMgrFactory instanceof NdRmaResourceManagerFactory) {
            NdRmaResourceManagerFactory rMgrFact = (NdRmaResourceManagerFactory) rMgrFactory;
            Hashtable[] attributes = new Hashtable[1];
            attributes[0] = new Hashtable();
            attributes[0].put("fileName", NdIOUtil.sanitizeFileName(libraryJarName));
            attributes[0].put("type", "projectjar");

            Hashtable context = new Hashtable();

            InputStream[] jarInputStream = new InputStream[1];
            jarInputStream[0] = jarStream;

            try {
                rMgrFact.getProjectJarsResourceManager().saveResources(commonProject, attributes, jarInputStream, context);
                updateProjectClasspath();
            } catch (NdRmaServerException | NdRMAException e) {
                logger.severe(NdStrings.format("SaveJarFailed", libraryJarName));
                throw e;
            }
        } else {
            throw new NdRMAException(NdStrings.format("ImportJarResourceFailed", libraryJarName));
        }
    }

    /**
     * Class names come from the jar already on disk, so this must run after saveJarResource. When
     * the jar yields no classes, the common project is not opened and the BOM is not created.
     */
    private void addClassesToBom(String libraryName) throws NdWrappedException {
        NdRmaBom bom;
        boolean isVCS = rmaSession.getRepository().isVersionControlled();
        String libraryJarName = libraryName + ".jar";
        NdRmaProject commonProject;
        // A jar that cannot be read throws from here, before the common project is opened.
        NdArrayList btlJavaClassNames = listJarClasses(libraryJarName, libraryName);

        if (btlJavaClassNames.size() > 0) {
            commonProject = openCommonProject();
            // If the common project has no "/Common DM Project Folder", no BOM can be created, bom
            // stays null and only a log line records it.
            bom = getOrCreateBom(libraryName, commonProject);

            try {
                if (bom != null) {
                    bom.addClasses(btlJavaClassNames, isVCS);
                    logger.info(NdStrings.formatWithTwo("AddedClasses", bom.getFile().getDisplayName(), libraryName));
                } else {
                    logger.info(NdStrings.format("CouldNotGetJavaBom", libraryName));
                }
            } catch (NdWrappedException e) {
                logger.severe(NdStrings.format("ClassAddException", libraryName), e.getMessage());
                e.printStackTrace();
                throw e;
            } finally {
                if (commonProject != null) {
                    NdRmaServiceSupport.projectDispose(commonProject);
                }
            }
        }
    }

    /**
     * Looks the BOM up by name, creates it if absent and then looks it up again, since createBom
     * returns nothing. Returns null if the BOM still cannot be found.
     */
    private NdRmaBom getOrCreateBom(String libraryName, NdRmaProject commonProject) throws NdWrappedException {
        NdRmaBom bom = null;
        String bomName = libraryName + " Java Business Object Model";
        try {
            bom = findBom(bomName, commonProject);
            if (bom == null) {
                createBom(bomName, commonProject);
                bom = findBom(bomName, commonProject);
            }
            return bom;
        } catch (NdWrappedException e) {
            throw e;
        }
    }

    /**
     * Searches only the project's "Java BOM" BOMs and returns the first whose display name matches
     * exactly. Returns null for a null project or when nothing matches.
     */
    private NdRmaBom findBom(String bomName, NdRmaProject commonProject) throws NdRMAException {
        NdRmaBom result = null;

        if (commonProject != null) {
            try {
                NdRmaBom[] javaBoms = commonProject.getBoms("Java BOM");

                for (int i = 0; i < javaBoms.length; i++) {
                    NdRmaBom bom = javaBoms[i];
                    if (bom.getFile().getDisplayName().equals(bomName)) {
                        result = bom;
                        logger.info(NdStrings.format("FoundJavaBom", bomName));
                        break;
                    }
                }
            } catch (NdRMAException e) {
                logger.severe(NdStrings.lookupString("CouldNotGetJavaBoms"));
                throw e;
            }
        }
        return result;
    }

    /**
     * Creates the BTL folder if needed, builds an external BOM item named bomName, adds it to the
     * project directory found at that folder's location, saves it and, under version control,
     * checks it in. It does nothing when the project has no source project or no BTL folder.
     */
    private void createBom(String bomName, NdRmaProject commonProject) throws NdWrappedException {
        NdPromProject commonSourceProject;
        NdRomDirectory btlDirectory;
        try {
            commonSourceProject = ((NdRmaProjectImpl) commonProject).getPromProject();
            if (commonSourceProject != null) {

                btlDirectory = getBtlDirectory(true, commonProject);

                if (btlDirectory != null) {
                    // 21 selects the external Java BOM content kind
                    NdPromExternalBomContentImpl bomtype = (NdPromExternalBomContentImpl)
                            NdPromBomConstructContentFactory.newExternalBomContent((NdPromRulesProject) commonSourceProject, 21);

                    // The ROM folder gives only a location; the item is added to the project
                    // directory entry found at that same absolute location.
                    NdPromEntry dividedEntry = commonSourceProject.lookupEntryByAbsoluteLocation(btlDirectory.getLocation());
                    bomtype.setNameContent(NdPromTextContentFactory.newTextContent(bomName));
                    NdPromItem bomNewItem = NdPromProjectUtil.newItem(bomtype, commonSourceProject);
                    ((NdPromDirectory) dividedEntry).addItem(bomNewItem);
                    // The item is saved before check-in, so the check-in carries its content.
                    bomNewItem.save();

                    logger.info(NdStrings.format("CreateJavaBom", bomName));

                    if (rmaSession.getRepository().isVersionControlled()) {

                        bomNewItem.getWorkspaceEntry().checkIn(NdStrings.format("CreateJavaBom", bomName));

                    }
                }
            }
        } catch (NdRomException | NdRepositoryException e) {
            logger.severe(NdStrings.format("CouldNotCreateJavaBom", bomName));
            throw e;
        }
    }

    /**
     * Returns the BTL folder under "/Common DM Project Folder". When createFlag is true, a missing
     * folder is created first. Returns null when the parent folder is missing, or when the BTL
     * folder is missing and createFlag is false.
     */
    private NdRomDirectory getBtlDirectory(Boolean createFlag, NdRmaProject commonProject) throws NdWrappedException {
        NdPromProject commonSourceProject;
        NdRomDirectory commonProjFolder;
        NdRomDirectory btlDirectory = null;

        try {
            commonSourceProject = ((NdRmaProjectImpl) commonProject).getPromProject();

            if (commonSourceProject != null) {

                commonProjFolder = (NdRomDirectory) commonSourceProject.getRomRoot().lookupEntry(NdLocationFactory.createLocation(  /* NON-NLS */
                        "/Common DM Project Folder")); /* NON-NLS */

                if (commonProjFolder != null) {
                    btlDirectory = (NdRomDirectory)commonProjFolder.lookupEntry(NdLocationFactory.createLocation("BTL"));
                    if(btlDirectory == null) {
                        if(createFlag) {
                            btlDirectory = ((NdRomMutableDirectory) commonProjFolder).createDirectory("BTL", false);
                            logger.info(NdStrings.lookupString("CreateBTLFolder"));
                        }
                    } else {
                        logger.info(NdStrings.lookupString("FoundBTL"));
                    }
                }
            }

        } catch (NdRomException e) {
            logger.severe(NdStrings.lookupString("GetBTLException"));
            throw e;
        }

        return btlDirectory;
    }

    /**
     * Opens the project at a fixed repository location. Each caller must pass the result to
     * projectDispose. A failure is logged and rethrown as a new NdRMAException wrapping the cause.
     */
    private NdRmaProject openCommonProject() throws NdRMAException {
        NdRmaProject commonProject = null;
        NdRmaRepository rmaRepository = rmaSession.getRepository();
        NdLocation location = NdLocationFactory.createLocation("/Common DM Project Folder/Common DM Project");

        try {
            commonProject = (NdRmaProjectImpl) rmaRepository.openProject(location);
        } catch (NdRMAException e) {
            logger.severe(NdStrings.lookupString("NoCommonProject"));
            throw new NdRMAException(NdStrings.lookupString("NoCommonProject"), e); //NON-NLS
        }
        return commonProject;
    }

    /**
     * Sets the common project classpath from every file name in the projectJars folder under the
     * DMP components folder. This folder is derived separately from
     * componentPathInfo.projectJarsDir. If it does not exist, the classpath is left unchanged.
     */
    private void updateProjectClasspath() throws NdRMAException {
        NdRmaProjectImpl commonProject = null;
        try {
            commonProject = (NdRmaProjectImpl) openCommonProject();
            File projectJarsDir = new File(NdDMPUtil.getComponentsFolder(), "projectJars"); //NON-NLS

            if (projectJarsDir.exists()) {
                commonProject.updateProjectClasspath(NdRmaRESTSupport.resolveUploadPaths(projectJarsDir.list()));
            }
        } catch (NdRMAException e) {
            throw e;
        }
        finally {
            if(commonProject != null) {
                NdRmaServiceSupport.projectDispose(commonProject);
            }
        }
    }

    // Remove previously imported classes associated with library
    private void removeImportedClasses(String libraryName) throws NdWrappedException {
        boolean isVCS = rmaSession.getRepository().isVersionControlled();
        NdRmaClass[] classes;
        NdRmaBom bom;
        NdRmaProject commonProject = null;
        String libraryJarName = libraryName + ".jar";

        try {
            if (new File(componentPathInfo.projectJarsDir.getAbsolutePath(), libraryJarName).exists()) {
                commonProject = openCommonProject();
                // The BOM is looked up, or created, in the same project that is refreshed after
                // the removal and disposed of in finally.
                bom = getOrCreateBom(libraryName, commonProject);

                if (bom != null) {
                    classes = bom.getClasses();

                    NdArrayList classesFound2Remove = new NdArrayList();
                    NdArrayList btlJavaClassNames = listJarClasses(libraryJarName, libraryName);

                    // collect the BOM classes that match the library's jar classes
                    for (int i = 0; i < btlJavaClassNames.size(); i++) {
                        String packageAndClassName = (String)btlJavaClassNames.get(i);
                        // Matching uses only the simple class name; for example,
                        // "DefaultTermLibrary.Customer" gives "Customer". With no dot, lastIndexOf
                        // returns -1 and the whole string is kept.
                        int pos = packageAndClassName.lastIndexOf(".");
                        String className = packageAndClassName.substring(pos+1);
                        for (int j = 0; j < classes.length; j++) {
                            // Only the first BOM class with that simple name is queued for each
                            // jar class; BOM classes from other packages with the same simple name
                            // match as well.
                            if(classes[j].getName().equals(className)) {
                                classesFound2Remove.add(classes[j]);
                                break;
                            }
                        }
                    }

                    if(!classesFound2Remove.isEmpty()) {
                        ((NdRmaBomImpl) bom).removeClasses(classesFound2Remove, isVCS);
                        // The project is refreshed after removal so that later lookups in this
                        // project see the updated BOM.
                        commonProject.refresh();

                        logger.info(NdStrings.format("RemoveImportedClasses", classesFound2Remove.size()));
                    }
                }
            }
        } catch (NdWrappedException e) {
            logger.severe(NdStrings.lookupString("CouldNotRemoveImportedClasses"), e.getMessage()); //NON-NLS
            throw e;
        } finally {
            if(commonProject != null) {
                NdRmaServiceSupport.projectDispose(commonProject);
            }
        }
    }

    /**
     * Reads the jar's package set, then the class map of each package whose name equals the
     * library name, ignoring case. Keeps classes other than the one named after the library and
     * the one named "Eval". Example: package "defaulttermlibrary" with DefaultTermLibrary, Eval
     * and Customer yields only "defaulttermlibrary.Customer". The other sets are filled but never
     * returned.
     */
    private NdArrayList listJarClasses(String jarName, String libraryName) throws NdRMAException{
        NdArrayList btlJavaClassNames = new NdArrayList();
        Set<String> rmaLibImpls = new HashSet<>();
        Set<String> businessTermClasses = new HashSet<>();
        try {
            File btlJarFile = new File(componentPathInfo.projectJarsDir.getAbsolutePath(), jarName);
            // Called with a null package name to read the package set, then again with a package
            // name to get that package's classes.
            Set<String> btlPackages = NdRmaClassPathInfo.getRmaJarFileContent(btlJarFile, jarName, null).getPackages();

            if(!btlPackages.isEmpty()) {
                Iterator<String> pKgNmItr = btlPackages.iterator();
                while (pKgNmItr.hasNext()) {
                    String packageName = pKgNmItr.next();
                    if (libraryName.equalsIgnoreCase(packageName)) {
                        Map<String, Set<String>> packageClasses = NdRmaClassPathInfo.getRmaJarFileContent(btlJarFile, jarName, packageName).getClasses();
                        Set<String> classNames = packageClasses.get(packageName);
                        if (classNames != null) {
                            String libNameSuffix = "";

                            if (libraryName != null) {
                                // libraryName has already been used in equalsIgnoreCase above, so
                                // it is never null here and the suffix is always "Eval".
                                libNameSuffix = "Eval";
                            }
                            Iterator<String> clsNmItr = classNames.iterator();
                            while(clsNmItr.hasNext()) {
                                String className = clsNmItr.next();
                                if (className.equals(libraryName) || className.equals(libNameSuffix)) {
                                    rmaLibImpls.add(className);
                                } else {
                                    businessTermClasses.add(className);
                                    btlJavaClassNames.add(packageName + "." + className);
                                }
                            }
                        }
                    }
                }
            }
        } catch (NdRMAException e) {
            logger.severe(NdStrings.format("JarReadException", jarName), e.getMessage());
            throw e;
        }
        return btlJavaClassNames;
    }
}
