/*
 * Installs an uploaded ZIP of rules content into the server's data folders, and puts the previous
 * folders back if any step fails. An upload holds a servlet-context semaphore for its whole run,
 * reads the archive into memory, extracts it into an uploaded-content folder and validates it. The
 * upload type then selects one of two paths: types 1 and 2 import the extracted workspace into the
 * live versioned workspace, and type 3 swaps in the uploaded repository and workspace folders and
 * rebuilds the workspace from them. Live folders that a path replaces are first renamed to old_
 * backups, and every location comes from ComponentPathInfo; the backups are deleted on success and
 * renamed back by restoreBackups on failure. Afterwards the master project and its selected
 * sub-project are configured, and the response carries timings and whether a redeployment is
 * needed.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdRepositoryUtil;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaProjectAdapter;
import com.quarilix.rmaserver.handlers.daas.deploy.NdDeployRuleServiceHandler;
import com.quarilix.rmaserver.server.java.dmp.api.NdUploadRulesResponse;
import com.quarilix.rmaserver.server.java.dmp.api.NdUploadRulesStatistics;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBKMProjectEntryAttributes;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPUploadRulesSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport;
import com.quarilix.server.deploygen.dmp.DeploymentRulesSettings;
import com.quarilix.system.NdSemaphore;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.admin.NdRomAdmin;
import com.quarilix.template.repository.admin.NdRomAdminSupport;
import com.quarilix.template.repository.admin.NdSystemRepositoryAdmin;
import com.quarilix.template.repository.impl.ProjectAttributesCopier;
import com.quarilix.template.repository.impl.ClasspathProjectAttributes;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

/**
 * Coordinates rules uploads for one servlet context. Instances keep only the context, so all
 * upload state lives in the file system and in the semaphore the context holds.
 */
public class NdUploadRulesSupport {
    /**
     * Receives every log line written through logInfo and logError. It also holds the semaphore
     * that acquireUploadMutex takes, so all instances built on the same context share one upload
     * lock.
     */
    private final ServletContext servletContext;
    /**
     * Filters used when workspace content is imported or copied for non-BKM sessions. They drop
     * every entry whose folder directly under the root is "Basic Decision Service Folder".
     */
    private final NdRepositoryEntryFilter[] nonBkmFilters =
            new NdRepositoryEntryFilter[]{new ExcludedFolderFilter(false)};
    /**
     * Filters used for BKM sessions. In addition to "Basic Decision Service Folder", they drop
     * everything under "Project Templates" and "Business User Projects".
     */
    private final NdRepositoryEntryFilter[] bkmFilters =
            new NdRepositoryEntryFilter[]{new ExcludedFolderFilter(true)};

    /**
     * Suffix of the attribute sidecar file stored next to a repository entry. Extraction keeps
     * files with this suffix, and deleteReplaceable removes the sidecar together with its folder.
     */
    private static final String INNOVATOR_ATTBS_SUFFIX = ".innovator_attbs";

    /**
     * Files that must be present in an uploaded workspace folder.
     */
    private static final String[] CONFIG_FILE_NAMES = new String[]{
        ".innovator_exported_project",
        "com_quarilix_repository_config.cfg",
        "com_quarilix_rom_config.cfg"};

    /**
     * Used both as the ZIP entry separator, which ZIP names always use whatever the platform, and
     * as the repository root location passed to check-out and check-in.
     */
    private static final String SLASH = "/";
    private static final String DMP_INF_DIR_NAME = "DMP-INF";
    private static final String FN_DEPLOYMENTS_DIR_NAME = "fndeployments";
    /**
     * Ends with the platform separator, so a file name can be appended to the variable directly.
     */
    public static final String PROJECT_JARS_DIR_VARIABLE =
            "%ADVISOR_PROJECT_JARS_DIR%" + File.separator;

    /**
     * When this is null, the log helpers fall back to consoleLogger, so each message still reaches
     * one logger besides the servlet log.
     */
    private static final Logger dmpLogger = NdDMPUtil.getLogger(NdUploadRulesSupport.class);
    private static final NdLogger consoleLogger =
            NdLog4JConsoleFactory.getLogger(NdUploadRulesSupport.class.getName());

    /**
     * A path component equal to any of these names causes the whole archive entry to be skipped,
     * at any depth. For example, "__MACOSX/workspace/x" and "Rules/.DS_Store" are both dropped.
     */
    private static final Set<String> IGNORED_ENTRY_NAMES = new HashSet<String>();
    static {
        IGNORED_ENTRY_NAMES.add("__MACOSX");
        IGNORED_ENTRY_NAMES.add(".DS_Store");
    }

    public NdUploadRulesSupport(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * Static so that the static helpers, such as cleanupOldFolders, can log through the context
     * they are given. The message always goes to the servlet log first, then to exactly one of the
     * two loggers.
     */
    private static void logInfoTo(ServletContext sContext, String message) {
        sContext.log(message);
        if (dmpLogger != null) {
            dmpLogger.info(message);
        } else {
            consoleLogger.info(message);
        }
    }
    /**
     * Logs through the servlet context held by this instance.
     */
    public void logInfo(String message) {
        logInfoTo(servletContext, message);
    }

    /**
     * Same routing as logInfoTo, but at error level and with the throwable attached in all three
     * places.
     */
    private static void logErrorTo(ServletContext sContext, String message, Throwable t) {
        sContext.log(message, t);
        if (dmpLogger != null) {
            dmpLogger.error(message, t);
        } else {
            consoleLogger.severe(message, t);
        }
    }
    /**
     * Logs through the servlet context held by this instance.
     */
    public void logError(String message, Throwable t) {
        logErrorTo(servletContext, message, t);
    }

    /**
     * Thrown only after the failure has already been written to the logs. It wraps the original
     * exception as its cause, with that exception's localized message.
     */
    public static class LoggedException extends IOException {
        LoggedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Same as uploadRulesWithOptions with nesting disabled. A nested upload must therefore contain
     * all of the config files, and the deployment template is always replaced for non-BKM
     * sessions.
     */
    public NdUploadRulesResponse uploadRules(NdRmaSession session, InputStream zipStream, String packageName,
                                             String defaultRulesLocation) throws IOException {
        return uploadRulesWithOptions(session, zipStream, packageName, defaultRulesLocation, false);
    }

    /**
     * Holds the upload mutex across the read, the extraction and the whole update. The finally
     * block releases it even when the upload fails, and failures propagate unchanged. The upload
     * time recorded here covers only reading the stream into memory; the other timings are filled
     * in by uploadRulesInternal.
     */
    public NdUploadRulesResponse uploadRulesWithOptions(NdRmaSession session, InputStream zipStream,
                                                        String packageName, String defaultRulesLocation, boolean allowNested) throws IOException {
        // Taken before the try. If it cannot be acquired, the exception leaves before there is
        // anything to release.
        NdSemaphore sema = acquireUploadMutex(packageName);
        NdUploadRulesResponse response;
        try {
            // The name must contain ".zip" somewhere after its first character, ignoring case.
            // "rules.ZIP" gives index 5 and passes; ".zip" gives index 0 and is rejected, as is
            // "rules.jar", which gives -1.
            if (packageName.toLowerCase().indexOf(".zip") < 1) {
                String msg = NdStrings.getString("UploadRulesRequiresAZIPFile");
                throw new IOException(msg);
            }

            long start = System.currentTimeMillis();
            byte[] archiveFileBytes = NdIOUtil.readAllBytes(zipStream);
            int stopwatchTime = (int)(System.currentTimeMillis() - start);

            // A null read result gives a size of 0 and is still passed on to uploadRulesInternal.
            long uploadFileSize = archiveFileBytes != null ? archiveFileBytes.length : 0L;

            response = uploadRulesInternal(session, packageName, archiveFileBytes, defaultRulesLocation, allowNested);

            // The statistics object is created by uploadRulesInternal; only its upload time and
            // size are set here.
            NdUploadRulesStatistics uploadStats = response.getUploadStatistics();
            if (uploadStats != null) {
                uploadStats.setUploadTimeMs(stopwatchTime);
                uploadStats.setResourceSize(uploadFileSize);
            }
        }
        finally {
            sema.release();
        }
        // Reached only when the upload succeeded. Failures leave through the exception after the
        // semaphore has been released.
        logInfo(NdStrings.formatWithArg("UploadingCompleted", packageName));
        return response;
    }

    /**
     * Returns a fresh mutable map for each nested upload. Extraction removes each config file name
     * as it sees that file, so whatever is left at the end names the files the archive lacked.
     */
    private static HashMap<String, String> configFileMap() {
        HashMap<String, String> map = new HashMap<String, String>(CONFIG_FILE_NAMES.length);
        for (int i = 0; i < CONFIG_FILE_NAMES.length; i++) {
            map.put(CONFIG_FILE_NAMES[i], CONFIG_FILE_NAMES[i]);
        }
        return map;
    }

    /**
     * Moves dataDir/<workspaceName> to dataDir/workspace. A root already named "workspace" is left
     * where it is. An existing workspace folder, or a failed move, raises an IOException.
     */
    private static void renameUploadedWorkspace(File dataDir, String workspaceName) throws IOException {
        File uploadedDir = new File(dataDir, workspaceName);

        if (uploadedDir.getName().equals("workspace")) {
            return;
        }

        // An archive that has both a nested root and a top-level "workspace" folder fails here,
        // rather than merging the two.
        File workspaceDir = new File(dataDir, "workspace");
        if (workspaceDir.exists()) {
            throw new IOException(NdStrings.getString("InvalidUploadedContent"));
        }

        if (!renameFolder(uploadedDir, new File(dataDir, "workspace"))) {
            throw new IOException(NdStrings.getString("UploadFailedCouldNotRenameUploadedWorkspace"));
        }
    }

    /**
     * Wraps the in-memory archive so extractZipStream reads it without touching the file system.
     */
    static void extractZipBytes(byte[] zipBytes, File dataDir, boolean bkm, boolean allowNested) throws IOException {
        extractZipStream(new ZipInputStream(new ByteArrayInputStream(zipBytes)), dataDir, bkm, allowNested);
    }

    /**
     * Extracts either a top-level layout or a single nested root folder. If the first meaningful
     * entry starts with workspace/, repository/, projectJars/ or workspaces/, entries under those
     * four prefixes are written as they are and all others are skipped. Otherwise the first
     * directory, or first file inside a folder, fixes a root folder; only selected entries under
     * it are written, all config files must be present, and the root is then renamed to
     * "workspace".
     */
    static void extractZipStream(InputStream inStream1, File dataDir, boolean bkm, boolean allowNested) throws IOException {
        boolean havePackageInfo = false;
        boolean haveRepositoryFolder = false;

        final String repositoryDirPrefix = "repository" + SLASH;
        final String workspaceDirPrefix = "workspace" + SLASH;
        final String workspacesDirPrefix = "workspaces" + SLASH;
        final String projectJarsDirPrefix = "projectJars" + SLASH;

        // Reuses the stream if it is already a ZipInputStream, so extractZipBytes does not get a
        // second wrapping layer.
        ZipInputStream inStream =
                (inStream1 instanceof ZipInputStream)
                        ? (ZipInputStream)inStream1 : new ZipInputStream(inStream1);
        try {
            ZipEntry entry = inStream.getNextEntry();
            try {
                byte[] buf = new byte[2048];
                String nestedRootFolder = null;
                String nestedRootFolderWithSlash = null;
                HashMap<String, String> configMap = null;
                // Set once the first entry with a known top-level prefix is seen. From then on, no
                // entry can start nested mode.
                boolean globalfolderNamesVariable = false;
                entryLoop:
                while (entry != null) {
                    String name = entry.getName();

                    // skip entries that lie in or are ignored folders or files
                    StringTokenizer tokenizer = new StringTokenizer(name, SLASH);
                    while (tokenizer.hasMoreTokens()) {
                        if (IGNORED_ENTRY_NAMES.contains(tokenizer.nextToken())) {
                            entry = inStream.getNextEntry();
                            continue entryLoop;
                        }
                    }

                    // Built from the raw entry name, so a name with ".." parts must pass the
                    // containment check below before anything is written.
                    File destFile = new File(dataDir, name);

                    // Nested mode has not started yet; decide from this entry which layout the
                    // archive uses.
                    if (nestedRootFolder == null) {
                        if (name.startsWith(workspaceDirPrefix)) {
                            globalfolderNamesVariable = true;
                            // Only a directory entry for workspace/ counts as a found workspace.
                            // An archive holding just "workspace/a" file entries, with no
                            // "workspace/" directory entry, fails the final check.
                            if (entry.isDirectory()) {
                                havePackageInfo = true;
                            }
                        } else if (name.startsWith(repositoryDirPrefix)) {
                            globalfolderNamesVariable = true;
                            if (entry.isDirectory()) {
                                haveRepositoryFolder = true;
                            }
                        } else if (name.startsWith(projectJarsDirPrefix)) {
                            globalfolderNamesVariable = true;
                        } else if (name.startsWith(workspacesDirPrefix)) {
                            globalfolderNamesVariable = true;
                        } else if ((!globalfolderNamesVariable) && entry.isDirectory()) {
                            havePackageInfo = true;
                            nestedRootFolder = name;
                            if (nestedRootFolder.endsWith("/")) {
                                nestedRootFolder = name.substring(0, name.indexOf('/'));
                            }
                            nestedRootFolderWithSlash = nestedRootFolder + '/';
                            configMap = configFileMap();
                        } else if ((!globalfolderNamesVariable) && (name.indexOf('/') > 0)) {
                            havePackageInfo = true;
                            nestedRootFolder = name.substring(0, name.indexOf('/'));
                            nestedRootFolderWithSlash = nestedRootFolder + '/';
                            configMap = configFileMap();
                            String nameStr =
                                    new File(name).getName();
                            if ((configMap.size() > 0) && configMap.containsKey(nameStr)) {
                                configMap.remove(nameStr);
                            }
                        } else {
                            // Top-level files, and anything outside the four prefixes once the
                            // top-level layout is chosen, are skipped. For example, "readme.txt"
                            // is skipped.
                            entry = inStream.getNextEntry();
                            continue;
                        }
                    } else {
                        // Entries outside the root folder, such as "Other/x" when the root is
                        // "Rules", are skipped. The prefix keeps the first root even if
                        // allowNested later moves nestedRootFolder deeper.
                        if (!name.startsWith(nestedRootFolderWithSlash)) {
                            entry = inStream.getNextEntry();
                            continue;
                        }
                        boolean ok = false;
                        // In nested mode only the following are written: directories, files
                        // without a dot in the name, attribute sidecars, and each config file
                        // once. "Rules/notes.txt" is skipped, as is a second copy of a config
                        // file, because its name was already removed from the map.
                        if (!entry.isDirectory()) {
                            String fileName = new File(name).getName();
                            if (fileName.indexOf('.') < 0) {
                                ok = true;
                            } else if (fileName.endsWith(INNOVATOR_ATTBS_SUFFIX)) {
                                ok = true;
                            } else if ((configMap != null) && (configMap.size() > 0)
                                    && configMap.containsKey(fileName)) {
                                ok = true;
                                configMap.remove(fileName);
                                // With nesting allowed, the folder holding a config file becomes
                                // the folder that is renamed to "workspace". For example,
                                // "Rules/inner/com_quarilix_rom_config.cfg" moves the root to
                                // "Rules/inner".
                                if (allowNested) {
                                    String parent = (new File(name)).getParent();
                                    if (!(nestedRootFolder.equals(parent))) {
                                        nestedRootFolder = (new File(name)).getParent();
                                    }
                                }
                            }
                        } else {
                            ok = true;
                        }
                        if (!ok) {
                            entry = inStream.getNextEntry();
                            continue;
                        }
                    }

                    // reject entries that would be written outside the target folder
                    String canonicalDataDir = dataDir.getCanonicalPath();
                    String canonicalDest = destFile.getCanonicalPath();
                    if (!canonicalDest.equals(canonicalDataDir)
                            && !canonicalDest.startsWith(canonicalDataDir + File.separator)) {
                        throw new IOException(NdStrings.getString("InvalidUploadedContent"));
                    }

                    File parentDir;
                    // For a file, its parent folders are created; for a directory entry, the
                    // directory itself is created.
                    if (!entry.isDirectory()) {
                        parentDir = destFile.getParentFile();
                    } else {
                        parentDir = new File(destFile.getPath());
                    }
                    parentDir.mkdirs();

                    if (!entry.isDirectory()) {
                        FileOutputStream os = new FileOutputStream(destFile);
                        try {
                            int len;

                            // Reads stop at the end of the current entry. The buffer is shared by
                            // all entries, and each output stream is closed even if a write fails.
                            while ((len = inStream.read(buf)) > 0) {
                                os.write(buf, 0, len);
                            }
                        } finally {
                            os.close();
                        }
                    }
                    entry = inStream.getNextEntry();
                }

                // A nested upload must have supplied every config file. With allowNested, only
                // ".innovator_exported_project" may be missing: a single leftover entry that is
                // that file is accepted, while any other leftover fails.
                if (nestedRootFolder != null) {
                    if ((configMap != null) && (configMap.size() > 0)
                            && !(allowNested && (configMap.size() == 1) && (configMap.get(CONFIG_FILE_NAMES[0]) != null))) {
                        throw new IOException(
                                NdStrings.getString("InvalidUploadedContent"));
                    }
                    renameUploadedWorkspace(dataDir, nestedRootFolder);
                } else if (globalfolderNamesVariable){
                    String[] fileNames = dataDir.list();
                    String workspaceFolder = null;
                    for (int i = 0; i < fileNames.length; i++) {
                        if (!new File(fileNames[i]).isDirectory()) {
                            workspaceFolder = null;
                            break;
                        }
                        if (workspaceFolder != null) {
                            workspaceFolder = null;
                            break;
                        }
                        workspaceFolder = fileNames[i];
                    }
                    if (workspaceFolder != null) {
                        File configFolder = new File(workspaceFolder);
                        boolean haveConfigFiles = true;
                        
                        // make sure we have a workspace
                        for (int i = 0; i < CONFIG_FILE_NAMES.length; i++) {
                            if (!(new File(configFolder,
                                    CONFIG_FILE_NAMES[i])).exists()) {
                                haveConfigFiles = false;
                                break;
                            }
                        }
                        if (haveConfigFiles && !"workspace".equals(configFolder.getName())) {
                            renameUploadedWorkspace(dataDir, nestedRootFolder);
                        }
                    }
                }
            } finally {
                // The current entry is closed before the stream itself, on both the success and
                // the failure paths.
                inStream.closeEntry();
            }
        } finally {
            inStream.close();
        }

        // replace the uploaded deployment information template with the repository copy
        if (!bkm && !allowNested) {
            copyDeploymentInfoTemplate(dataDir);
        }

        // Fails when the archive had neither a workspace/ or repository/ directory entry nor a
        // nested root. By this point the files may already have been written to dataDir.
        if (!havePackageInfo && !haveRepositoryFolder) {
            throw new IOException(NdStrings.getString("FailedToFindUploadedWorkspace"));
        }
    }

    /**
     * Puts each backup back in place: workspace, repository, workspaces, projectJars and
     * deployments. Each step catches its own IOException, so a failure does not stop later folders
     * from being restored. The uploaded content folder is then deleted, and any recorded failure
     * is rethrown wrapped.
     */
    private static void restoreBackups(File workspaceDir, File oldWorkspaceDir, File repoDir,
                                       File oldRepoDir, File wkspcsDir, File oldWkspcsDir,
                                       File projectJarsDir, File oldProjectJarsDir,
                                       File deploymentsDir, File oldDeploymentsDir,
                                       File uploadedContentDir) throws IOException {
        // Holds only the most recent failure; an earlier one is replaced by any later one.
        IOException failureMsg = null;
        /*
        * NOTE: the target is deleted before each attempt to rename the
        * backup folder back to it.
        */
        try {
            if (oldWorkspaceDir.exists()) {
                // Up to five attempts, each deleting the live folder first so the rename has a
                // free target. Between attempts the loop requests a garbage collection and
                // finalization and sleeps one second. After the fifth failure it throws. An
                // interrupt during the pause is ignored, and the loop goes on.
                for (int i = 0; i < 5; i++) {
                    NdIOUtil.deleteFolder(workspaceDir.getPath());
                    if (renameFolder(oldWorkspaceDir, workspaceDir)) {
                        break;
                    }
                    if (i == 4) {
                        throw new IOException(NdStrings.getString("RevertFailedCouldNotReplaceWorkspace"));
                    }
                    try {
                        System.gc();
                        System.runFinalization();
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // do nothing.
                    }
                }
            }
        } catch (IOException ioe) {
            failureMsg = ioe;
        }

        try {
            if (oldRepoDir.exists()) {
                for (int i = 0; i < 5; i++) {
                    NdIOUtil.deleteFolder(repoDir.getPath());
                    if (renameFolder(oldRepoDir, repoDir)) {
                        break;
                    }
                    if (i == 4) {
                        throw new IOException(NdStrings.getString("RevertFailedCouldNotReplaceRepository"));
                    }
                    try {
                        System.gc();
                        System.runFinalization();
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // do nothing.
                    }
                }
            }
        } catch (IOException ioe) {
            failureMsg = ioe;
        }

        try {
            if (oldWkspcsDir.exists()) {
                for (int i = 0; i < 5; i++) {
                    NdIOUtil.deleteFolder(wkspcsDir.getPath());
                    if (renameFolder(oldWkspcsDir, wkspcsDir)) {
                        break;
                    }
                    if (i == 4) {
                        throw new IOException(NdStrings.getString("RevertFailedCouldNotReplaceWorkspaces"));
                    }
                    try {
                        System.gc();
                        System.runFinalization();
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // do nothing.
                    }
                }
            }
        } catch (IOException ioe) {
            failureMsg = ioe;
        }

        try {
            if (oldProjectJarsDir.exists()) {
                // Unlike the first three folders, five failed attempts here end the loop without
                // an exception, so no failure is recorded.
                for (int i = 0; i < 5; i++) {
                    NdIOUtil.deleteFolder(projectJarsDir.getPath());

                    if (renameFolder(oldProjectJarsDir, projectJarsDir)) {
                        break;
                    }
                    try {
                        System.gc();
                        System.runFinalization();

                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // do nothing.
                    }
                }
            } else if (projectJarsDir.exists()) {
                deleteFolder(projectJarsDir);
            }
        } catch (IOException ioe) {
            failureMsg = ioe;
        }

        try {
            if (oldDeploymentsDir.exists()) {
                for (int i = 0; i < 5; i++) {
                    NdIOUtil.deleteFolder(deploymentsDir.getPath());

                    if (renameFolder(oldDeploymentsDir, deploymentsDir)) {
                        break;
                    }
                    try {
                        System.gc();
                        System.runFinalization();

                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // do nothing.
                    }
                }
            } else if (deploymentsDir.exists()) {
                deleteFolder(deploymentsDir);
            }
        } catch (IOException ioe) {
            failureMsg = ioe;
        }

        // Runs on every path that gets this far, so leftover extracted content is removed whether
        // or not the restore succeeded.
        if (uploadedContentDir.exists()) {
            deleteFolder(uploadedContentDir);
        }

        if (failureMsg != null) {
            // The recorded exception becomes the cause, so the caller sees which step failed last.
            throw new IOException(failureMsg);
        }
    }

    /**
     * Tries a real rename first, passing 5 attempts and a 1000 ms pause, and treats any exception
     * as a failure. The fallback deletes an existing target, then copies the source and deletes
     * it. A false result means either the rename and the target deletion both failed. The result
     * does not reflect whether the source deletion succeeded.
     */
    private static boolean renameFolder(File folder, File newFolder) throws IOException {
        boolean renamed = false;
        try {
            renamed = NdIOUtil.tryRenameFolder(folder, newFolder, 5, 1000L);
        } catch (Exception ex) {
            // do nothing.
        }
        if (!renamed) {
            renamed = true;
            if (newFolder.exists()) {
                renamed = deleteFolder(newFolder);
            }
            if (renamed) {
                NdIOUtil.copyFolder(folder.getAbsolutePath(), newFolder.getAbsolutePath());
                NdIOUtil.deleteFolder(folder.getAbsolutePath());
            }
        }
        return renamed;
    }

    /**
     * Passes 5 attempts and a 1000 ms pause. Callers decide whether a false result is fatal or
     * only logged.
     */
    private static boolean deleteFolder(File dir) {
        return NdIOUtil.tryDeleteFolder(dir, 5, 1000L);
    }

    /**
     * Reads the upload description from the "repository" subfolder of the extracted content.
     */
    private NdDMPUploadRulesSupport.UploadInfo readUploadInfo(File dataDir) {
        return DmpUploadChecks.readUploadInfo(new File(dataDir, "repository").getPath());
    }
    
    /**
     * Rejects the upload when the repository content is not valid, or when the version check
     * returns a negative number. The returned info carries the uploadType that uploadRulesInternal
     * switches on.
     */
    NdDMPUploadRulesSupport.UploadInfo validateUpload(File dataDir) throws IOException {
        logInfo(NdStrings.getString("ValidatingUploadedRules"));

        NdDMPUploadRulesSupport.UploadInfo uploadInfo = readUploadInfo(dataDir);
        if (!uploadInfo.isValidUpload) {
            logInfo(NdStrings.getString("FoundInvalidUploadedContent"));
            throw new IOException(NdStrings.getString("InvalidUploadedContent"));
        }

        int advisorVersion = DmpUploadChecks.getBlazeAdvisorVersion(dataDir);
        if (advisorVersion < 0) {
            throw new IOException(NdStrings.getString("UnsupportedBlazeAdvisorVersion"));
        }
        
        return uploadInfo;
    }

    /**
     * The read-only counterpart of configureSubProject. It picks the configured sub-project
     * location, or the only one when the master project has exactly one, and returns that
     * sub-project's display name. It returns null when no location is configured and there are
     * zero or two or more sub-project locations, or when no sub-project matches.
     */
    private String getSubProjectDisplayName(NdRmaSession session, boolean refreshFirst) throws NdRomException, NdRMAException {
        String result = null;
        NdRmaProject rmaProject = session.getProject();
        if (refreshFirst) {
            // Refreshing first lets the lookup see sub-projects that a just-finished import or
            // move added.
            rmaProject.refresh();
        }
        NdPromRulesProject masterProject =
                (NdPromRulesProject)((NdRmaProjectAdapter)rmaProject).getPromRulesProject();

        DeploymentRulesSettings deploySettings = new DeploymentRulesSettings(masterProject);
        String location = deploySettings.getSubProjectLocation();
        if (location == null) {
            NdLocation[] subLocations = masterProject.getSubProjectLocations();
            if (subLocations.length == 1) {
                location = subLocations[0].toString();
            }
        }
        if (location != null) {
            NdPromProject projectToConfigure = null;
            NdPromProject[] subProjects = masterProject.getSubProjects();
            // Sub-projects are matched by the string form of their location.
            for (int i = 0; i < subProjects.length; i++) {
                if (location.equals(subProjects[i].getLocation().toString())) {
                    projectToConfigure = subProjects[i];
                    break;
                }
            }
            if (projectToConfigure != null) {
                result = projectToConfigure.getDisplayName();
            }
        }
        return result;
    }

    /**
     * Selects the sub-project the same way as getSubProjectDisplayName, but also stores an
     * inferred location and fills in default deployment settings. For a sub-project named "DMP",
     * the defaults go on the master project; for any other, deployment definitions are selected on
     * the sub-project itself. Finally it writes the function factory id back. Returns the chosen
     * sub-project's display name, or null.
     */
    private String configureSubProject(NdRmaSession session, boolean refreshFirst, String functionFactoryId)
                                       throws NdRomException, NdRMAException {
        String displayName = null;

        NdRmaProject rmaProject = session.getProject();
        if (refreshFirst) {
            rmaProject.refresh();
        }
        NdPromRulesProject masterProject =
                (NdPromRulesProject)((NdRmaProjectAdapter)rmaProject).getPromRulesProject();

        DeploymentRulesSettings deploySettings = new DeploymentRulesSettings(masterProject);
        String location = deploySettings.getSubProjectLocation();
        if (location == null) {
            NdLocation[] subLocations = masterProject.getSubProjectLocations();
            if (subLocations.length == 1) {
                location = subLocations[0].toString();
                // An inferred single sub-project location is persisted, so later calls find it in
                // the settings.
                DeploymentRulesSettings.setSubProjectLocation(masterProject, location);
            }
        }
        if (location != null) {
            NdPromProject projectToConfigure = null;
            NdPromProject[] subProjects = masterProject.getSubProjects();
            for (int i = 0; i < subProjects.length; i++) {
                if (location.equals(subProjects[i].getLocation().toString())) {
                    projectToConfigure = subProjects[i];
                    break;
                }
            }
            if (projectToConfigure != null) {
                displayName = projectToConfigure.getDisplayName();
                // The display name is compared exactly, case included.
                if ("DMP".equals(projectToConfigure.getDisplayName())) {
                    //automatically configure project
                    if (deploySettings.getDefaultRsdLocation() == null) {
                        deploySettings.setDefaultRsdLocation("/Decision Executor Folder/Excluded from RMA/defaultRsd");
                        deploySettings.setDefaultDdLocation("/Decision Executor Folder/Excluded from RMA/defaultDd");
                        deploySettings.setDefaultSdLocation("/Decision Executor Folder/Excluded from RMA/defaultSd");

                        deploySettings.save(masterProject);
                    }
                } else {
                    // If the deployment-rules project deployment-definitions have
                    // still not been configured, try to configure them with their
                    // default values.
                    DeploymentRulesSettings rulesSettings =
                        new DeploymentRulesSettings(projectToConfigure);
                    if (rulesSettings.getDefaultRsdLocation() == null) {
                        // A separate project instance is created only to read deployment
                        // definitions. The finally block disposes it on every path.
                        NdPromProject projectInstance = null;
                        try {
                            try {
                                projectInstance = masterProject.getRomConnectionContext().getProjectFactory()
                                    .createProject(projectToConfigure.getRomProject());
                            } catch (NdRomException ex) {
                                // An invalid project is disposed of through the exception.
                                // projectInstance stays null, so the sub-project is left
                                // unconfigured and the exception does not propagate.
                                if (ex instanceof NdPromInvalidProjectException) {
                                    NdPromProject invalidProject =
                                        ((NdPromInvalidProjectException)ex).getProject();
                                    if (invalidProject != null) {
                                        invalidProject.dispose();
                                    }
                                }
                            }
                            if (projectInstance != null) {
                                // Gives the new instance the master project's class-loading
                                // context before its deployment definitions are read.
                                NdClassLoadingContext clc = masterProject.getTemplateManager().getProviderContext().getClassLoadingContext();
                                projectInstance.getTemplateManager().getProviderContext().setClassLoadingContext(clc);
                                try {
                                    NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo deploymentDefinitionInfo =
                                        NdDMPDeploymentDefinitionSupport.getSupportedDeploymentDefinitions((NdPromRulesProject)projectInstance);
                                    // Selection is automatic only when there is no ambiguity. For
                                    // example, one RSD with zero or one DD and zero or one SD is
                                    // configured, while two RSDs leave the sub-project alone.
                                    if ((deploymentDefinitionInfo.rsds.length == 1) &&
                                        (deploymentDefinitionInfo.dds.length < 2) &&
                                        (deploymentDefinitionInfo.sds.length < 2)) {
                                            NdRepositoryEntryAttribute[] selectedDefinitions =
                                                NdDMPDeploymentDefinitionSupport.createSelectedDeploymentDefinitionAttributes(
                                                    deploymentDefinitionInfo.rsds, deploymentDefinitionInfo.dds,
                                                    deploymentDefinitionInfo.sds);
                                            // Three outcomes: if this user already holds the
                                            // entry, it is used as is; if nobody holds it, it is
                                            // checked out; if another user holds it, isCheckedOut
                                            // stays false and the attributes are not written.
                                            boolean isCheckedOut = false;
                                            try {
                                                NdRepositoryEntryLockInfo lockInfo = projectToConfigure.getWorkspaceEntry().getEntryLockInfo();
                                                isCheckedOut = NdRepositorySupport.isCheckedOutByThisUser(lockInfo);
                                                if (!isCheckedOut &&
                                                        NdRepositorySupport.isNotCheckedOut(lockInfo)) {
                                                    projectToConfigure.getWorkspaceEntry().checkOut();
                                                    isCheckedOut = true;
                                                }
                                            } catch (NdRepositoryException ex) {
                                                throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), ex);
                                            }
                                            // The attributes are written and checked in with an
                                            // empty comment only when the entry is held by this
                                            // user.
                                            if (isCheckedOut) {
                                                projectToConfigure.setEntryAttributes(selectedDefinitions);
                                                try {
                                                    projectToConfigure.getWorkspaceEntry().checkIn("");
                                                } catch (NdRepositoryException ex) {
                                                    throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), ex);
                                                }
                                            }
                                        }
                                } catch (NdServerException ex) {
                                    logError(NdStrings.getString("FailedToDetermineDeploymentDefinitions"), ex);
                                }
                            }
                        } finally {
                            if (projectInstance != null) {
                                projectInstance.dispose();
                            }
                        }
                    }
                }
            }
        }
        // Writes back the id that uploadRulesInternal read before the import. This happens only
        // when a non-null id was passed and the session has BKM hosting enabled.
        if (functionFactoryId != null &&
                session.getSessionProperties().isBKMHostEnabled()) {
            NdBKMProjectEntryAttributes.setFunctionFactoryId(
                    masterProject.getRomProject(), functionFactoryId);
        }
        return displayName;
    }

    /**
     * Replaces the project's additional classpath with paths built from the current contents of
     * projectJars. Callers check that the folder exists before calling.
     */
    private static void setAdditionalClasspath(File projectJarsDir, ClasspathProjectAttributes projectAttrs) {
        projectAttrs.setAdditionalClasspathEntries(NdRmaRESTSupport.buildUploadRulePaths(projectJarsDir.listFiles()));
    }

    /**
     * The classpath is updated and the master project saved only when projectJars exists.
     * configureSubProject runs in every case, with a refresh, and its display name is returned.
     */
    private String configureProjectJars(NdRmaSession session, File projectJarsDir, String functionFactoryId) throws IOException, NdRMAException, NdRomException {
        if (projectJarsDir.exists()) {
            NdRmaProject rmaProject = session.getProject();
            rmaProject.refresh();
            NdPromRulesProject masterProject =
                    (NdPromRulesProject)((NdRmaProjectAdapter)rmaProject).getPromRulesProject();
            setAdditionalClasspath(projectJarsDir, (ClasspathProjectAttributes)masterProject.getProjectAttributes());

            masterProject.save();
        }
        return configureSubProject(session, true, functionFactoryId);
    }

    /**
     * Needs the location of the project found in the exported content; without one it fails. When
     * that location differs from the master project and is not under "/Decision Executor", the
     * exported project becomes the master's only sub-project. Its attributes are copied into the
     * master, and projectJars overrides the classpath. The exported project's display name takes
     * precedence over the one configureSubProject returns.
     */
    private String configureFromLocation(NdRmaSession session, NdLocation exportedProjectLocation,
                                         File projectJarsDir, String functionFactoryId) throws IOException, NdRMAException, NdRomException {
        String displayName = null;
        if (exportedProjectLocation != null) {
            NdRmaProject rmaProject = session.getProject();
            rmaProject.refresh();
            boolean masterProjectRefreshed = false;
            
            NdPromRulesProject masterProject =
                (NdPromRulesProject)((NdRmaProjectAdapter)rmaProject).getPromRulesProject();
            if (!masterProject.getLocation().equals(exportedProjectLocation) &&
                !exportedProjectLocation.toString().contains("/Decision Executor")) {
                NdRomConnectionContext romConnectionContext = masterProject.getRomConnectionContext();
                NdRomProject rmaExportProject =
                        (NdRomProject)romConnectionContext.getRoot().lookupEntry(exportedProjectLocation);

                NdPromRulesProject rmaExportPromProject =
                        (NdPromRulesProject)(romConnectionContext.getProjectFactory().createProject(rmaExportProject));

                displayName = rmaExportPromProject.getDisplayName();

                // The copied attributes include the classpath, so the projectJars override below
                // must come after this copy.
                ProjectAttributesCopier.copyAttributes(masterProject, 
                        (ClasspathProjectAttributes)rmaExportPromProject.getProjectAttributes());
                if (projectJarsDir.exists()) {
                    // configureSubProject is later asked to refresh only when the projectJars
                    // classpath was applied here.
                    masterProjectRefreshed = true;
                    setAdditionalClasspath(projectJarsDir, (ClasspathProjectAttributes)masterProject.getProjectAttributes());
                }
                
                // Every existing sub-project is removed, so after the add the exported project is
                // the only one.
                NdLocation[] subLocations = masterProject.getSubProjectLocations();
                if (subLocations.length > 0) {
                    for (int i = 0; i < subLocations.length; i++) {
                        masterProject.removeSubProject(subLocations[i]);
                    }
                }
                masterProject.addSubProject(exportedProjectLocation);

                masterProject.save();
                // Records the exported project as the configured sub-project, so
                // configureSubProject selects it directly.
                DeploymentRulesSettings.setSubProjectLocation(masterProject,
                        rmaExportPromProject.getLocation().toString());
            }

            String subProjectName =
                    configureSubProject(session, masterProjectRefreshed, functionFactoryId);
            if (displayName == null) {
                displayName = subProjectName;
            }
        } else {
            throw new IOException(NdStrings.getString("InvalidUploadedContentNoDMPProject"));
        }

        return displayName;
    }

    /**
     * Passed to the recursive check-in after a type 3 import. It accepts an entry checked out by
     * this user, or one not checked out by another user. Entries with no matching workspace entry
     * are rejected.
     */
    private final static class WorkspaceCheckoutFilter implements NdRepositoryEntryFilter {
        private final NdWorkspace workspace;

        WorkspaceCheckoutFilter(NdWorkspace workspace) {
            this.workspace = workspace;
        }

        public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException {
            NdWorkspaceEntry thisEntry;
            if (entry instanceof NdWorkspaceEntry) {
                thisEntry = (NdWorkspaceEntry)entry;
            } else {
                // A non-workspace entry is mapped by its location to the matching entry in this
                // filter's workspace.
                NdLocation location = NdRepositorySupport.getLocation(entry);
                thisEntry = NdRepositorySupport.lookupWorkspaceEntry(workspace, location);
            }
            boolean accepts = false;
            if (thisEntry != null) {
                NdRepositoryEntryLockInfo lockInfo = thisEntry.getEntryLockInfo();
                accepts = NdRepositorySupport.isCheckedOutByThisUser(lockInfo);
                if (!accepts) {
                    accepts = (!NdRepositorySupport.isCheckedOutByAnotherUser(lockInfo));
                }
            }
            return accepts;
        }
    }
    
    /**
     * Computes every folder that an upload reads, replaces or backs up. In the agile layout
     * (callers pass the BKM-host flag), the workspace, the deployments folder and most backups sit
     * directly under the data folder; otherwise they sit under DMP-INF. For example, with data
     * folder D and agile false, the workspace is D/DMP-INF/workspace and its backup is
     * D/DMP-INF/old_workspace; with agile true they are D/workspace and D/old_workspace.
     */
    public static final class ComponentPathInfo {
        // paths
        public final String dataDirPath = NdDMPUtil.getDataDirPath();
        public final File dataDir = new File(dataDirPath);
        public final File dmpInfDir = new File(dataDirPath, DMP_INF_DIR_NAME);
        public final File workspaceDir;
        public final File defaultWorkspaceDir;
        public final File oldWorkspaceDir;
        public final File repositoryDir;
        public final File oldRepositoryDir;
        public final File workspacesDir;
        public final File oldWorkspacesDir;
        public final File projectJarsDir;
        public final File oldProjectJarsDir;
        public final File deploymentsDir;
        public final File oldDeploymentsDir;
        public final File uploadedContentDir;
        public final File repoDataDir;
        public final File repoRepositoryDir;
        public final File repoWorkspaceDir;
        public final File fnDeploymentsDir = new File(dmpInfDir, FN_DEPLOYMENTS_DIR_NAME);

        /**
         * Uses the default workspace location and the agile layout.
         */
        public ComponentPathInfo() {
            this(null, true);
        }
        
        /**
         * Uses the default workspace location with the given layout.
         */
        public ComponentPathInfo(boolean agile) {
            this(null, agile);
        }
        
        /**
         * A null path means the workspace is the default workspace. The repository and projectJars
         * always sit under DMP-INF, while workspaces, old_workspaces and uploadedContent always
         * sit directly under the data folder.
         */
        public ComponentPathInfo(String workspaceDirPath, boolean agile) {
            defaultWorkspaceDir =
                agile ? new File(dataDir, "workspace")
                    : new File(dmpInfDir, "workspace");
            if (workspaceDirPath != null) {
                File altWorkspaceDir = new File(workspaceDirPath);
                
                // if the workspace dir is configured to be the default workspace dir,
                //  return the defaultWorkspaceDir instance. otherwise, the
                //  returned workspaceDir instance will not be recognized as
                //  equivalent to the defaultWorkspaceDir.
                if (altWorkspaceDir.getAbsolutePath().equals(
                        defaultWorkspaceDir.getAbsolutePath())) {
                    workspaceDir = defaultWorkspaceDir;
                } else {
                    workspaceDir = altWorkspaceDir;
                }
            } else {
                workspaceDir = defaultWorkspaceDir;
            }
            // Every backup except old_workspaces follows the layout choice.
            File oldBaseDir = agile ? dataDir : dmpInfDir;
            oldWorkspaceDir = new File(oldBaseDir, "old_workspace");
            repositoryDir =
                new File(dmpInfDir, "repository");
            oldRepositoryDir = new File(oldBaseDir, "old_repository");
            workspacesDir = new File(dataDir, "workspaces");
            oldWorkspacesDir = new File(dataDir, "old_workspaces");

            projectJarsDir = new File(dmpInfDir, "projectJars");
            oldProjectJarsDir = new File(oldBaseDir, "old_projectJars");
            deploymentsDir =
                    agile ? new File(dataDir, "deployments")
                        : new File(dmpInfDir, "deployments");
            oldDeploymentsDir = new File(oldBaseDir, "old_deployments");
            
            uploadedContentDir = new File(dataDir, "uploadedContent");
            
            // The snapshot copy's root comes from the DMP_REPO_DIR system property. Its repository
            // always sits under DMP-INF, while its workspace follows the layout choice.
            String repoDir = NdSystemProperties.getSystemProperty("DMP_REPO_DIR");
            repoDataDir = new File(repoDir);
            repoRepositoryDir =
                new File(new File(repoDataDir, DMP_INF_DIR_NAME), "repository");
            repoWorkspaceDir =
                agile ? new File(repoDataDir, "workspace")
                    : new File(new File(repoDataDir, DMP_INF_DIR_NAME), "workspace");
        }
    }

    /**
     * For non-admin installations, takes the snapshot copy once, and only when the snapshot
     * repository folder does not exist yet.
     */
    public static void ensureRepoCopy(NdRmaSession session) throws IOException {
        if (!NdDMPUtil.isDmpAdmin()) {
            ComponentPathInfo pathInfo =
                    new ComponentPathInfo(session.getSessionProperties().isBKMHostEnabled());
            if (!pathInfo.repoRepositoryDir.exists()) {
                copyToRepoDir(session, pathInfo);
            }
        }
    }
    
    /**
     * Replaces the snapshot with the live repository and the default workspace. The results of the
     * deletions are not checked before copying.
     */
    private static void copyToRepoDir(NdRmaSession session, ComponentPathInfo pathInfo) throws IOException {
        // clear the repo copy
        if (pathInfo.repoRepositoryDir.exists()) {
            deleteFolder(pathInfo.repoRepositoryDir);
        }
        if (pathInfo.repoWorkspaceDir.exists()) {
            deleteFolder(pathInfo.repoWorkspaceDir);
        }

        // copy repository and workspace to the repo copy
        NdIOUtil.copyFolder(pathInfo.repositoryDir.getPath(),
                pathInfo.repoRepositoryDir.getPath());
        NdIOUtil.copyFolder(pathInfo.defaultWorkspaceDir.getPath(),
                pathInfo.repoWorkspaceDir.getPath());
    }
    
    /**
     * Deletes the workspace, repository and workspaces backups. A failed deletion is only logged.
     * The projectJars and deployments backups are deleted separately, at the end of a successful
     * upload.
     */
    private static void cleanupOldFolders(ComponentPathInfo pathInfo,
                                          ServletContext context) {
        // delete old folders
        if (!deleteFolder(pathInfo.oldWorkspaceDir)) {
            logInfoTo(context, NdStrings.formatWithArg("FailedToCleanupOldFolder",
                    pathInfo.oldWorkspaceDir.getPath()));
        }
        if (!deleteFolder(pathInfo.oldRepositoryDir)) {
            logInfoTo(context, NdStrings.formatWithArg("FailedToCleanupOldFolder",
                    pathInfo.oldRepositoryDir.getPath()));
        }
        if (!deleteFolder(pathInfo.oldWorkspacesDir)) {
            logInfoTo(context, NdStrings.formatWithArg("FailedToCleanupOldFolder",
                    pathInfo.oldWorkspacesDir.getPath()));
        }
    }
    
    /**
     * Moves the live default workspace and repository to their backups, and the workspaces folder
     * too if it exists. The flag selects between upload and revert wording. If a later move fails,
     * the earlier moves are already done, and restoreBackups must put them back.
     */
    private static void backupCurrentFolders(ComponentPathInfo pathInfo,
                                             boolean useUploadError) throws IOException {
        // move all to old folders
        if (!renameFolder(pathInfo.defaultWorkspaceDir, pathInfo.oldWorkspaceDir)) {
            String msg = useUploadError
                    ? NdStrings.getString("UploadFailedCouldNotReplaceWorkspace")
                    : NdStrings.getString("RevertFailedCouldNotReplaceWorkspace");
            throw new IOException(msg);
        }
        if (!renameFolder(pathInfo.repositoryDir, pathInfo.oldRepositoryDir)) {
            String msg = useUploadError
                    ? NdStrings.getString("UploadFailedCouldNotReplaceRepository")
                    : NdStrings.getString("RevertFailedCouldNotReplaceRepository");
            throw new IOException(msg);
        }
        if (pathInfo.workspacesDir.exists()) {
            if (!renameFolder(pathInfo.workspacesDir, pathInfo.oldWorkspacesDir)) {
                String msg = useUploadError
                        ? NdStrings.getString("UploadFailedCouldNotReplaceWorkspaces")
                        : NdStrings.getString("RevertFailedCouldNotReplaceWorkspaces");
                throw new IOException(msg);
            }
        }
    }
    
    /**
     * Backs up the live folders first, so the snapshot copy lands in freed locations and the
     * previous content can still be restored.
     */
    private static void replaceWithRepoCopy(ComponentPathInfo pathInfo,
                                            boolean useUploadError) throws IOException {
        // move all to old folders
        backupCurrentFolders(pathInfo, useUploadError);
        
        // deploy repo copy
        NdIOUtil.copyFolder(pathInfo.repoRepositoryDir.getPath(),
                pathInfo.repositoryDir.getPath());
        NdIOUtil.copyFolder(pathInfo.repoWorkspaceDir.getPath(),
                pathInfo.defaultWorkspaceDir.getPath());
    }
    
    /**
     * Resets the live folders from the snapshot and then drops the backups. If any step throws,
     * the backups are renamed back and a LoggedException is raised. The original failure goes to
     * the servlet log before the restore.
     */
    public static void restoreOnFailure(ComponentPathInfo pathInfo,
                                        ServletContext context) throws IOException {
        try {
            replaceWithRepoCopy(pathInfo, false);
            cleanupOldFolders(pathInfo, context);
        } catch (Exception ex) {
            context.log(ex.getMessage(), ex);
            // rename folders back to old if possible
            restoreBackups(pathInfo.defaultWorkspaceDir, pathInfo.oldWorkspaceDir,
                    pathInfo.repositoryDir, pathInfo.oldRepositoryDir,
                    pathInfo.workspacesDir, pathInfo.oldWorkspacesDir,
                    pathInfo.projectJarsDir, pathInfo.oldProjectJarsDir,
                    pathInfo.deploymentsDir, pathInfo.oldDeploymentsDir,
                    pathInfo.uploadedContentDir);
            throw new LoggedException(ex.getLocalizedMessage(), ex);
        }
    }
    
    /**
     * Connects a new connection manager for the given workspace, passing "which" through to
     * connect, and returns its context.
     */
    private static NdRomConnectionContext createConnectionContext(NdWorkspaceConnection wc,
                                                                  NdCredentialsProvider cp,
                                                                  int which) throws NdRomException {
        NdRomConnectionManager crcm = NdRomFactory.newRepositoryConnectionManager(wc);
        crcm.setCredentialsProvider(cp);
        crcm.connect(which);
        return crcm.getConnectionContext();
    }
    
    /**
     * Runs only when the exported workspace lacks the BKM deployment template instance folder. It
     * copies the template and its instance from the imported workspace into the same parent folder
     * of the live workspace, under their own names. It closes the imported workspace and then
     * checks in both copies.
     */
    private static void copyBkmTemplate(NdRomAdmin romAdmin,
                                        NdWorkspaceConnection importWC,
                                        NdWorkspaceConnection exportWC,
                                        NdWorkspace workspace,
                                        ComponentPathInfo pathInfo,
                                        File exportWorkspaceDir) throws IOException, NdRomException, NdRepositoryException {
        File bkmDeploymentTemplateDir =
                new File(exportWorkspaceDir.getPath(), "Decision Executor Folder/DMP Config/BKM Deployment Information Template Instance");
        if (!bkmDeploymentTemplateDir.exists()) {
            NdRepositoryUtil nru = new NdRepositoryUtil();
            NdRomConnectionContext csrcc =
                    createConnectionContext(importWC, exportWC.getCredentialsProvider(), 0);
            NdWorkspace importedWorkspace = csrcc.getWorkspace();
            
            NdLocation bkmDeploymentTemplateLocation =
                    NdLocationFactory.createLocation("/Decision Executor Folder/DMP Config/BKM Deployment Information Template Instance");
            NdLocation bkmTemplateLocation =
                    NdLocationFactory.createLocation("/Decision Executor Folder/DMP Config/BKM Deployment Information Template");
            
            // Both items live in the same folder, so the instance's parent location serves as
            // source and target directory for both copies.
            NdLocation parentLocation = bkmDeploymentTemplateLocation.removeLastExternalComponent();
            NdWorkspaceDirectory importedBkmDeploymentTemplateDirectory =
                    (NdWorkspaceDirectory)NdRepositorySupport.lookupWorkspaceEntry(importedWorkspace, parentLocation);
            NdWorkspaceItem importedBkmTemplate =
                    (NdWorkspaceItem)NdRepositorySupport.lookupWorkspaceEntry(importedWorkspace, bkmTemplateLocation);
            NdWorkspaceItem importedBkmDeploymentTemplate =
                    (NdWorkspaceItem)NdRepositorySupport.lookupWorkspaceEntry(importedWorkspace, bkmDeploymentTemplateLocation);
            
            NdWorkspaceDirectory workspaceBkmDeploymentTemplateDirectory =
                    (NdWorkspaceDirectory)NdRepositorySupport.lookupWorkspaceEntry(workspace, parentLocation);

            nru.copyWorkspaceItem(importedBkmDeploymentTemplateDirectory, importedBkmTemplate,
                    workspaceBkmDeploymentTemplateDirectory,
                    new File(exportWorkspaceDir.getPath(), "Decision Executor Folder/DMP Config/BKM Deployment Information Template").getName(),
                    true);

            nru.copyWorkspaceItem(importedBkmDeploymentTemplateDirectory, importedBkmDeploymentTemplate,
                    workspaceBkmDeploymentTemplateDirectory,
                    bkmDeploymentTemplateDir.getName(), true);

            // The imported connection is closed before the check-ins, which work only on the
            // export connection.
            importedWorkspace.closeConnection();

            try {
                romAdmin.checkIn(exportWC, NdLocationFactory.createLocation("/Decision Executor Folder/DMP Config/BKM Deployment Information Template"), "", false);
                romAdmin.checkIn(exportWC, NdLocationFactory.createLocation("/Decision Executor Folder/DMP Config/BKM Deployment Information Template Instance"), "", false);
            } catch (NdRomException ex) {
                throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), ex);
            }
        }
    }
    
    /**
     * Removes a folder and its attribute sidecar. For "Project Templates", both "Project
     * Templates" and "Project Templates.innovator_attbs" go. Either failure raises the
     * repository-replace error. A missing folder or sidecar is not an error.
     */
    private static void deleteReplaceable(String baseDir, String dirName) throws IOException {
        File dir = new File(baseDir, dirName);
        if (dir.exists()) {
            if (!deleteFolder(dir)) {
                throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceRepository"));
            }
        }
        File dirAttbs = new File(baseDir, dirName + INNOVATOR_ATTBS_SUFFIX);
        if (dirAttbs.exists()) {
            if (!dirAttbs.delete()) {
                throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceRepository"));
            }
        }
    }
    
    /**
     * Clears the named folder from the repository and the workspace. It also clears the default
     * workspace when that is a different File. The identity test works because ComponentPathInfo
     * reuses the default instance when the paths match.
     */
    private static void clearSubfolder(ComponentPathInfo pathInfo, String name) throws IOException {
        deleteReplaceable(pathInfo.repositoryDir.getPath(), name);
        deleteReplaceable(pathInfo.workspaceDir.getPath(), name);
        if (pathInfo.workspaceDir != pathInfo.defaultWorkspaceDir) {
            deleteReplaceable(pathInfo.defaultWorkspaceDir.getPath(), name);
        }
    }

    /**
     * Runs the whole update under the caller's mutex. On any exception it logs, restores the
     * backups and throws a LoggedException. Types 1 and 2 import the extracted workspace into the
     * live one; type 3 installs the uploaded repository and rebuilds the workspace. Both paths
     * finish by refreshing the project, deleting the projectJars and deployments backups, and
     * building the statistics and redeployment flag.
     */
    private NdUploadRulesResponse uploadRulesInternal(
            NdRmaSession session, String packageName, byte[] archiveFileBytes, String defaultRulesLocation, boolean allowNested)
        throws IOException {

        // The session's repository connection must be a file connection. Its folder becomes the
        // workspace location, and the BKM-host flag selects the layout.
        String defaultRepoPath =
                ((NdFileRepositoryConnection)session.getRepository().getRepositoryConnection()).getRepositoryFolder();

        ComponentPathInfo pathInfo = new ComponentPathInfo(
                defaultRepoPath, session.getSessionProperties().isBKMHostEnabled());
        
        File workspaceDir = pathInfo.workspaceDir;
        File repositoryDir = pathInfo.repositoryDir;
        File workspacesDir = pathInfo.workspacesDir;
        File projectJarsDir = pathInfo.projectJarsDir;
        File oldProjectJarsDir = pathInfo.oldProjectJarsDir;
        File deploymentsDir = pathInfo.deploymentsDir;
        File oldDeploymentsDir = pathInfo.oldDeploymentsDir;
        File uploadedContentDir = pathInfo.uploadedContentDir;
        File fnDeploymentsDir = pathInfo.fnDeploymentsDir;

        // Every failure inside, including runtime exceptions, reaches the catch block below, which
        // restores the backups.
        try {
            long deletedAgileDeploymentsTime;
            long startStopwatchTime = System.currentTimeMillis();
            // For non-BKM sessions, the change monitor is paused around undeploying the default
            // rules location, and resumed with a longer timeout afterwards.
            if (!session.getSessionProperties().isBKMHostEnabled()) {
                NdDMPDeploymentManagerChangeMonitor.pauseChangeMonitor(15000L); // 15 sec.
                NdDeployRuleServiceHandler.undeploy(session, defaultRulesLocation);
                NdDMPDeploymentManagerChangeMonitor.resumeChangeMonitor(30000L); // 30 sec.
            }

            // ensure the fndeployments go away
            if (fnDeploymentsDir.exists()) {
                // Failing to remove the fndeployments folder is only logged; the upload continues.
                if (!NdIOUtil.tryDeleteFolder(fnDeploymentsDir, 5,
                        1000L)) { // 5 attempts, sleep 1 second
                    logInfo(
                            NdStrings.formatWithArg("UnableToDeleteFolder", fnDeploymentsDir.getAbsolutePath()));
                }
            }
            // Covers the undeploy and the fndeployments deletion, and is reported as the first
            // statistics value.
            deletedAgileDeploymentsTime = (System.currentTimeMillis() - startStopwatchTime);
            
            // clean up upload content dir
            if (uploadedContentDir.exists()) {
                if (!deleteFolder(uploadedContentDir)) {
                    throw new IOException(
                            NdStrings.getString("UploadFailedCouldNotMakeUploadedContentDir"));
                }
            }
            if (!uploadedContentDir.mkdir()) {
                throw new IOException(
                        NdStrings.getString("UploadFailedCouldNotMakeUploadedContentDir"));
            }

            // put the uploaded archive file content to the uploaded content dir
            long startTime = 0L;
            startTime = System.currentTimeMillis();
            try {
                extractZipBytes(archiveFileBytes, uploadedContentDir, session.getSessionProperties().isBKMHostEnabled(), allowNested);
            } catch (IOException ex) {
                throw new NdWrappedIOException(NdStrings.getString("UploadFailedToExtract"), ex);
            } catch (RuntimeException ex) {
                throw new NdWrappedIOException(NdStrings.getString("UploadFailedToExtract"), ex);
            }
            int extractTime = (int)(System.currentTimeMillis() - startTime);

            // analyze the uploaded content and validate it
            startTime = System.currentTimeMillis();
            NdDMPUploadRulesSupport.UploadInfo uploadInfo = validateUpload(uploadedContentDir);
            
            // check for a "reuse" condition;
            // that means we want to reuse the workspace that is there from the repository 
            boolean reuseProject;
            // Reuse keeps the live workspace instead of resetting it from the snapshot on the type
            // 1 and 2 path. For non-BKM sessions it starts true only when the live workspace is
            // not empty; for BKM sessions it always starts true. It then survives only if the
            // workspace, or failing that the session's project, passes validation.
            if (!session.getSessionProperties().isBKMHostEnabled()) {
                // if the workspace is empty, no sense in checking the other
                //  items
                reuseProject =
                    !DmpUploadChecks.isWorkspaceEmpty(
                            pathInfo.workspaceDir.getPath());
            } else {
                reuseProject = true;
            }
            if (reuseProject) {
                // check other items in workspace
                reuseProject =
                    DmpUploadChecks.validateWorkspace(
                            pathInfo.workspaceDir.getPath(),
                            session.getSessionProperties().isBKMHostEnabled());
                if (!reuseProject) {
                    NdPromRulesProject rmaProject =
                        (NdPromRulesProject)(((NdRmaProjectAdapter)session.getProject()).getPromRulesProject());
                    if (rmaProject != null) {
                        // check project
                        reuseProject = DmpUploadChecks.validateProject(rmaProject);
                    } else {
                        reuseProject = false;
                        String msg =
                            NdStrings.getString("UploadFailedToExtract");
                        // A missing project ends the upload, and the catch block restores the
                        // backups.
                        throw new NdWrappedIOException(msg, null);
                    }
                }
            }
            
            if (reuseProject) {
                // dmpadmin has different rules
                if (NdDMPUtil.isDmpAdmin() &&
                        !NdDMPUtil.isWorkspacePristine()) {
                    consoleLogger.info("The dmpadmin workspace is not " +
                            "prestine compared to workspace in the repository.");
                    reuseProject = false;
                }
            }

            // for reuse DMP-INF/repository may not exist
            if (!NdDMPUtil.isDmpAdmin()) {
                if (reuseProject) {
                    // ensure that there is a snapshot to reuse
                    if (!pathInfo.repoRepositoryDir.exists()) {
                        // copy project to repo
                        copyToRepoDir(session, pathInfo);
                    }
                }
            }
                    
            // replace the projectJars and deployments if there is new content
            if (projectJarsDir.exists()) {
                if (!renameFolder(projectJarsDir, oldProjectJarsDir)) {
                    throw new IOException(
                            NdStrings.getString("UploadFailedCouldNotReplaceProjectJars"));
                }
            }
            if (deploymentsDir.exists()) {
                if (!renameFolder(deploymentsDir, oldDeploymentsDir)) {
                    throw new IOException(
                            NdStrings.getString("UploadFailedCouldNotReplaceDeploymentsDirectory"));
                }
            }
            File uploadProjectJarsDir =
                    new File(uploadedContentDir, "projectJars");
            if (uploadProjectJarsDir.exists()) {
                if (!renameFolder(uploadProjectJarsDir, projectJarsDir)) {
                    throw new IOException(
                            NdStrings.getString("UploadFailedCouldNotReplaceProjectJars"));
                }
            }
            
            // For BKM sessions, the function factory id is read before the import and handed to
            // the configure methods, which write it back to the master project.
            String origFactoryId = null;
            if (session.getSessionProperties().isBKMHostEnabled()) {
                origFactoryId =
                    NdBKMProjectEntryAttributes.getFunctionFactoryId(
                            ((NdRmaProjectAdapter)session.getProject()).getRomProject());                
            }
            
            // disable the change monitor
            NdDMPDeploymentManagerChangeMonitor.pauseChangeMonitor(0L);
            
            // continue processing
            boolean checkedInChanges = false;
            NdRomAdmin romAdmin = NdRomFactory.newNdRomAdmin();
            NdRmaProject rmaProject = null;
            String subProjectName = null;
            // Types 1 and 2 import the extracted workspace into the live versioned workspace. Type
            // 1 then adopts the exported project; type 2 only applies projectJars and sub-project
            // settings.
            if ((uploadInfo.uploadType == 1) ||
                    (uploadInfo.uploadType == 2)) {

                // ---------------------------------------------------
                // CASE: reconfigure anything
                // ---------------------------------------------------

                logInfo(NdStrings.getString("ConfigureComponentWithUploadedRulesFromANonVersionedWorkspace"));
                
                NdWorkspaceConnection wc =
                    (NdWorkspaceConnection)session.getRepository().getRepositoryConnection();
                
                rmaProject = session.getProject();
                NdRomConnectionContext csrcc =
                    ((NdPromRulesProject)(((NdRmaProjectAdapter)rmaProject).getPromRulesProject())).getRomConnectionContext();

                // Without reuse, the live folders are backed up and reset from the snapshot, and
                // an empty workspaces folder is created. When the workspace is not the default
                // one, a workspace is created on the connection and its root updated.
                if (!reuseProject) {
                    // overwrite the workspace (and snapshot) folders

                    // get database back from repository
                    replaceWithRepoCopy(pathInfo, true);
                    
                    workspacesDir.mkdir();

                    // reset project
                    if (pathInfo.workspaceDir != pathInfo.defaultWorkspaceDir) {
                        romAdmin.setRepositoryCredentialsProvider(csrcc.getWorkspace().getCredentialsProvider());
                        romAdmin.createWorkspace(wc,
                                csrcc.getWorkspace().getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection());

                        NdRomDirectory romDirectory = csrcc.getRoot();
                        ((NdRomVersioningDirectory)romDirectory).update(
                                new NdRomImplicitEntrySet(romDirectory, false, true));
                    }           
                }

                // Type 2 drops the existing "Basic Decision Service Folder" before the import, and
                // BKM sessions drop the two template folders. These are the same folders that
                // ExcludedFolderFilter singles out.
                if (uploadInfo.uploadType != 1) {
                    clearSubfolder(pathInfo, "Basic Decision Service Folder");
                }
                if (session.getSessionProperties().isBKMHostEnabled()) {
                    clearSubfolder(pathInfo, "Project Templates");
                    clearSubfolder(pathInfo, "Business User Projects");
                }

                // The import reads straight from the extracted "workspace" folder.
                NdFileRepositoryConnection frc = new NdFileRepositoryConnection();
                File workspaceFile = new File(uploadedContentDir, "workspace");
                frc.setRepositoryFolder(workspaceFile.getPath());
                frc.setClassLoadingContext(session.getGlobalClassLoadingContext());

                romAdmin.setRepositoryCredentialsProvider(csrcc.getWorkspace().getCredentialsProvider());
                try {
                    // The whole root is checked out recursively before the import, and checked in
                    // recursively with an empty comment after configuration.
                    romAdmin.checkOut(wc, NdLocationFactory.createLocation(SLASH), true);
                } catch (NdRomException ex) {
                    throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), ex);
                }                
                romAdmin.exportImportWorkspace(frc, wc);
                if (uploadInfo.uploadType == 1) {
                    // The exported location must be read from the extracted workspace before the
                    // uploaded content is deleted on the next lines.
                    NdLocation exportedProjectLocation =
                            NdRomAdminSupport.getExportedProjectLocation(workspaceFile.getPath(), false);
                    // done with upload data
                    if (uploadedContentDir.exists()) {
                        deleteFolder(uploadedContentDir);
                    }

                    subProjectName = configureFromLocation(session, exportedProjectLocation, projectJarsDir, origFactoryId);
                } else {
                    // done with upload data
                    if (uploadedContentDir.exists()) {
                        deleteFolder(uploadedContentDir);
                    }

                    subProjectName = configureProjectJars(session, projectJarsDir, origFactoryId);
                }
                try {
                    romAdmin.checkIn(wc, NdLocationFactory.createLocation(SLASH), "", true);
                } catch (NdRomException ex) {
                    throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), ex);
                }
                
                // Backups exist only when the live folders were reset, so they are deleted only in
                // that case.
                if (!reuseProject) {
                    // delete old folders
                    cleanupOldFolders(pathInfo, servletContext);
                }
                
                rmaProject.refresh();
            } else if (uploadInfo.uploadType == 3) {

                // ---------------------------------------------------
                // CASE: restore old versions
                // ---------------------------------------------------

                logInfo(NdStrings.getString("ConfigureComponentWithUploadedRulesFromAVersionedWorkspace"));

                // rename old folders for backup
                backupCurrentFolders(pathInfo, true);
                
                // move the uploaded repository folder to "repository"
                if (!renameFolder(new File(uploadedContentDir, "repository"),
                                 repositoryDir)) {
                    throw new IOException(
                            NdStrings.getString("UploadFailedCouldNotReplaceRepository"));
                }

                // Read from the newly installed repository; it is needed only when a workspace has
                // to be built from scratch.
                NdLocation exportedProjectLocation =
                    NdRomAdminSupport.getExportedProjectLocation(repositoryDir.getPath(), true);

                // move uploaded workspaces; if none were included, create
                // an empty workspaces dir
                File uploadedWorkspaces = 
                    new File(uploadedContentDir, "workspaces");
                if (uploadedWorkspaces.exists()) {
                    if (!renameFolder(uploadedWorkspaces, workspacesDir)) {
                        throw new IOException(
                            NdStrings.getString("UploadFailedCouldNotReplaceWorkspaces"));
                    }
                } else {
                    workspacesDir.mkdir();
                }

                // Points at the snapshot workspace, not the upload. It is the source for the
                // import, the BKM template copy and the final merge.
                NdFileRepositoryConnection frc = new NdFileRepositoryConnection();
                frc.setRepositoryFolder(pathInfo.repoWorkspaceDir.getPath());
                String user = (String)session.getSessionProperties().getSessionProperty("default_user");
                frc.setUser(user);
                frc.setClassLoadingContext(session.getGlobalClassLoadingContext());

                NdRomConnectionContext csrcc =
                    ((NdPromRulesProject)(((NdRmaProjectAdapter)session.getProject()).getPromRulesProject())).getRomConnectionContext();

                // move uploaded workspace; if none was included, create a
                // new one.
                File uploadedWorkspace = new File(uploadedContentDir, "workspace");
                // An uploaded workspace is used as it is. projectJars, if present, is applied
                // under a non-recursive check-out; otherwise only the sub-project's name is looked
                // up.
                if (uploadedWorkspace.exists()) {
                    if (!renameFolder(uploadedWorkspace, workspaceDir)) {
                        throw new IOException(
                            NdStrings.getString("UploadFailedCouldNotReplaceWorkspace"));
                    }

                    if (projectJarsDir.exists()) {
                        NdWorkspaceConnection wc = (NdWorkspaceConnection)csrcc.getWorkspace().getRepositoryConnection();
                        romAdmin.setRepositoryCredentialsProvider(csrcc.getWorkspace().getCredentialsProvider());
                        try {
                            romAdmin.checkOut(wc, NdLocationFactory.createLocation(SLASH),
                                            false);
                        } catch (NdRomException ex) {
                            throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), ex);
                        }
                        
                        subProjectName = configureProjectJars(session, projectJarsDir, origFactoryId);

                        try {
                            romAdmin.checkIn(wc,
                                            NdLocationFactory.createLocation(SLASH), "", false);
                        } catch (NdRomException ex) {
                            throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), ex);
                        }
                    } else {
                        subProjectName = getSubProjectDisplayName(session, true);
                    }
                } else {
                    // No workspace was uploaded. A new one is created against the installed
                    // repository, and its root is updated before any content is added.
                    NdWorkspaceConnection wc = (NdWorkspaceConnection)csrcc.getWorkspace().getRepositoryConnection();
                    NdVersioningRepositoryConnection wvmc =
                        csrcc.getWorkspace().getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
                    romAdmin.setRepositoryCredentialsProvider(csrcc.getWorkspace().getCredentialsProvider());
                    romAdmin.createWorkspace(wc, wvmc);

                    NdRomDirectory romDirectory = csrcc.getRoot();
                    ((NdRomVersioningDirectory)romDirectory).update(new NdRomImplicitEntrySet(romDirectory, false, true));

                    // An empty new workspace is filled from the snapshot with the filters for this
                    // session type. Its recursive check-in skips entries held by other users and
                    // marks the changes as checked in, so the merge below is skipped.
                    if (!DmpUploadChecks.hasWorkspaceContent(pathInfo.workspaceDir.getPath())) {
                        romAdmin.exportImportWorkspace(frc, wc, (session.getSessionProperties().isBKMHostEnabled())
                                ? bkmFilters : nonBkmFilters);

                        subProjectName = configureFromLocation(session, exportedProjectLocation, projectJarsDir, origFactoryId);

                        try {
                            romAdmin.checkIn(wc,
                                    NdLocationFactory.createLocation(SLASH), "", true,
                                    new WorkspaceCheckoutFilter(csrcc.getWorkspace()));
                            checkedInChanges = true;
                        } catch (NdRomException ex) {
                            throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), ex);
                        }
                    } else {
                        // A workspace that already has content is configured under a non-recursive
                        // check-out. For BKM sessions the deployment template is copied from the
                        // snapshot before the check-in.
                        if (projectJarsDir.exists()) {
                            try {
                                romAdmin.checkOut(wc, NdLocationFactory.createLocation(SLASH),
                                        false);
                            } catch (NdRomException ex) {
                                throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), ex);
                            }
                            subProjectName = configureProjectJars(session, projectJarsDir, origFactoryId);

                            if (session.getSessionProperties().isBKMHostEnabled()) {
                                copyBkmTemplate(romAdmin, frc, wc, csrcc.getWorkspace(), pathInfo, workspaceDir);
                            }

                            try {
                                romAdmin.checkIn(wc,
                                        NdLocationFactory.createLocation(SLASH), "", false);
                            } catch (NdRomException ex) {
                                throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), ex);
                            }
                        } else {
                            try {
                                romAdmin.checkOut(wc, NdLocationFactory.createLocation(SLASH),
                                        false);
                            } catch (NdRomException ex) {
                                throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), ex);
                            }
                            subProjectName = configureSubProject(session, true, origFactoryId);

                            if (session.getSessionProperties().isBKMHostEnabled()) {
                                copyBkmTemplate(romAdmin, frc, wc, csrcc.getWorkspace(), pathInfo, workspaceDir);
                            }

                            try {
                                romAdmin.checkIn(wc,
                                        NdLocationFactory.createLocation(SLASH), "", false);
                            } catch (NdRomException ex) {
                                throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), ex);
                            }
                        }
                    }
                    
                    // A non-default workspace location also gets a workspace at the default
                    // location, updated from the same root. Its connection is closed even if the
                    // update fails.
                    if (pathInfo.workspaceDir != pathInfo.defaultWorkspaceDir) {
                        NdFileRepositoryConnection defaultFrc = new NdFileRepositoryConnection();
                        defaultFrc.setRepositoryFolder(pathInfo.defaultWorkspaceDir.getPath());
                        defaultFrc.setUser(user);
                        defaultFrc.setClassLoadingContext(session.getGlobalClassLoadingContext());

                        romAdmin.createWorkspace(defaultFrc, wvmc);

                        NdRomConnectionContext lfrcc =
                                NdRomAdminSupport.getConnectionContext(
                                    defaultFrc, csrcc.getWorkspace().getCredentialsProvider(), 1);
                        try {
                            NdRomVersioningDirectory defaultRomDirectory = (NdRomVersioningDirectory)lfrcc.getRoot();
                            defaultRomDirectory.update(new NdRomImplicitEntrySet(romDirectory, false, true));
                        } finally {
                            lfrcc.getWorkspace().closeConnection();
                        }
                    }
                }
                
                // Entries the snapshot has but the live workspace lacks are copied over.
                if (!checkedInChanges) {
                    NdRomConnectionContext importedWcr =
                        NdRomAdminSupport.getConnectionContext(frc, csrcc.getWorkspace().getCredentialsProvider(), 0);
                    
                    copyWorkspaceEntries(csrcc, importedWcr);
                }

                // done with upload data
                if (uploadedContentDir.exists()) {
                    deleteFolder(uploadedContentDir);
                }

                cleanupOldFolders(pathInfo, servletContext);

                rmaProject = session.getProject();
                rmaProject.refresh();
            } else {
                throw new IOException(
                        NdStrings.getString("InvalidUploadedContent"));
            }

            // clear the cached deployment environment so the new content is used
            NdPromRulesProject promProject =
                    (NdPromRulesProject)(((NdRmaProjectAdapter)rmaProject).getPromRulesProject());
            // Cached deployment environment data is cleared so later calls read the new content.
            NdDMPDeploymentDefinitionSupport.clearCachedDeploymentEnvironment(promProject.getTemplateManager().getProviderContext());
            // The projectJars and deployments backups are kept until this point. Failing to delete
            // them is only logged, because the upload has already succeeded.
            if (oldProjectJarsDir.exists() && !deleteFolder(oldProjectJarsDir)) {
                logInfo(NdStrings.formatWithArg("FailedToCleanupOldFolder",
                        oldProjectJarsDir.getPath()));
            }
            if (oldDeploymentsDir.exists() && !deleteFolder(oldDeploymentsDir)) {
                logInfo(NdStrings.formatWithArg("FailedToCleanupOldFolder",
                        oldDeploymentsDir.getPath()));
            }

            int updateTime = (int) (System.currentTimeMillis() - startTime);
            
            // get the info for the upload results
            NdUploadRulesStatistics uploadStats =
                new NdUploadRulesStatistics((int)deletedAgileDeploymentsTime, extractTime, updateTime);
            // BKM sessions never report a redeployment need.
            boolean needsRedeployment =
                (!session.getSessionProperties().isBKMHostEnabled())
                    ? DmpUploadChecks.needsDeploymentRefresh(promProject)
                    : false;
            return new NdUploadRulesResponse(subProjectName, packageName, uploadStats, needsRedeployment);
        }
        catch (Exception ex) {
            // Restores using the default workspace location, the same folder that
            // backupCurrentFolders moved aside.
            logError(ex.getMessage(), ex);

            logInfo(NdStrings.getString("StartingToRevertUploadRules"));
            try {
                // move backups back to original locations
                restoreBackups(pathInfo.defaultWorkspaceDir,
                        pathInfo.oldWorkspaceDir,
                        pathInfo.repositoryDir,
                        pathInfo.oldRepositoryDir,
                        pathInfo.workspacesDir, pathInfo.oldWorkspacesDir,
                        pathInfo.projectJarsDir, pathInfo.oldProjectJarsDir,
                        pathInfo.deploymentsDir, pathInfo.oldDeploymentsDir,
                        pathInfo.uploadedContentDir);

                logInfo(NdStrings.getString("RevertingUploadRulesCompleted"));
            } catch (IOException ex2) {
                logInfo(NdStrings.formatWithArg("RevertFailed",
                                      ex2.getMessage()));
            }

            throw new LoggedException(ex.getLocalizedMessage(), ex);
        }
        finally {
            // Restores the change monitor for non-BKM sessions on success and on failure alike.
            if (!session.getSessionProperties().isBKMHostEnabled()) {
                // re-enable the change monitor
                NdDMPDeploymentManagerChangeMonitor.setChangeMonitorTimeout(0L);
            }
        }
    }

    /**
     * Copies each library entry that the target workspace lacks, matched by name. An existing
     * target folder that has no children is filled from the library. Existing non-empty entries
     * are left untouched, and "Globally Deleted Items" is ignored. The added or filled entries are
     * checked in together with an empty comment, and the system folder is then synchronized.
     */
    private void copyWorkspaceEntries(NdRomConnectionContext workspaceContext,
                                      NdRomConnectionContext libraryContext) throws NdRepositoryException, NdRomException {
        NdWorkspace workspace = workspaceContext.getWorkspace();
        NdWorkspace libraryWorkspace = libraryContext.getWorkspace();
        
        String user = libraryWorkspace.getWorkspaceUser();
        
        NdWorkspaceEntry[] entries = libraryWorkspace.getAllWorkspaceEntries();
        ArrayList<NdWorkspaceEntry> entriesList = new ArrayList<NdWorkspaceEntry>();
        for (NdWorkspaceEntry entry : entries) {
            // ignore the globally deleted items folder
            if (!"Globally Deleted Items".equals(entry.getName())) {
                // lookup use entry
                NdWorkspaceEntry workspaceEntry = (NdWorkspaceEntry)workspace.lookupRepositoryEntry(entry.getName());
                boolean emptyFolder = false;
                if (workspaceEntry instanceof NdWorkspaceDirectory) {
                    NdRepositoryEntry[] children =
                            ((NdRepositoryDirectory)workspaceEntry).getRepositoryEntries();
                    if ((children == null) || (children.length == 0)) {
                        emptyFolder = true;
                    }
                }
                if (workspace.lookupRepositoryEntry(entry.getName()) == null) {
                    // copy to target workspace
                    if (entry instanceof NdWorkspaceDirectory) {
                        // Folders are copied with the non-BKM filters, so their "Basic Decision
                        // Service Folder" content is never copied.
                        NdRomAdminSupport.copyDirectoryInto((NdWorkspaceDirectory)entry, workspace, nonBkmFilters, user);
                    } else if (entry instanceof NdWorkspaceItem) {
                        // don't copy versions
                        NdRepositoryItem repositoryItem = workspace.createRepositoryItem(entry.getName());
                        NdRepositoryEntryAttribute[] attributes =
                                libraryWorkspace.getRepositoryEntryAttributes(entry);
                        // Items get only their current content, not their versions. The creation
                        // and last-modified users are then set to the library workspace user, and
                        // the version and check-in attributes are cleared.
                        workspace.addRepositoryItem(repositoryItem,
                                ((NdWorkspaceItem)entry).getContent(), attributes);
                        // clear attributes.
                        workspace.setRepositoryEntryAttributes(
                            repositoryItem,
                            new NdRepositoryEntryAttribute[] {
                                new NdRepositoryEntryAttribute("innovatorItemCreationId", user),
                                new NdRepositoryEntryAttribute("innovatorLastModifiedUser", user),
                                new NdRepositoryEntryAttribute("innovatorItemVersionId", null),
                                new NdRepositoryEntryAttribute("entryLastCheckInTime", null),
                                new NdRepositoryEntryAttribute("entryLastCheckInUser", null),
                            });
                    }
                    // Only entries that can be found after the copy are queued for the check-in.
                    NdWorkspaceEntry addedEntry =
                            (NdWorkspaceEntry)workspace.lookupRepositoryEntry(entry.getName());
                    if (addedEntry != null) {
                        entriesList.add(addedEntry);
                    }
                } else if (emptyFolder) {
                    // merge empty folders
                    NdRomAdminSupport.copyDirectory((NdRepositoryDirectory)entry,
                            (NdRepositoryDirectory)workspaceEntry, false, nonBkmFilters, user);
                    workspace.getWorkspaceVersionManager().checkOut(
                            new NdRepositoryEntry[] {workspaceEntry});
                    entriesList.add(workspaceEntry);
                }
            }
        }
        // When nothing was added, no check-in happens, but the system folder is still
        // synchronized.
        if (entriesList.size() > 0) {
            NdWorkspaceEntry[] addedEntries = new NdWorkspaceEntry[entriesList.size()];
            entriesList.toArray(addedEntries);
            
            workspace.getWorkspaceVersionManager().checkIn(addedEntries, "");
        }
        
        NdSystemRepositoryAdmin.synchronizeSystemFolder(libraryContext, workspaceContext);
    }
    
    /**
     * Rejects entries whose folder directly under the root is "Basic Decision Service Folder".
     * When includeTemplates is set, it also rejects "Project Templates" and "Business User
     * Projects". Everything else is accepted.
     */
    private static final class ExcludedFolderFilter implements NdRepositoryEntryFilter {
        private final boolean includeTemplates;
        
        ExcludedFolderFilter(boolean includeTemplates) {
            this.includeTemplates = includeTemplates;
        }
        
        public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException {
            NdRepositoryDirectory containerDirectory =
                (entry instanceof NdRepositoryDirectory)
                    ? (NdRepositoryDirectory)entry : entry.getContainerDirectory();
            // find the top-level folder directly below the root
            NdRepositoryDirectory topLevelDirectory = containerDirectory;
            NdRepositoryDirectory parentDir;
            // Walks up until the parent is null, keeping the folder one level below the root. For
            // an item in "/Basic Decision Service Folder/a", the walk goes a, then Basic Decision
            // Service Folder, then the root, and ends on "Basic Decision Service Folder". An item
            // directly in the root yields the root itself.
            while ((parentDir = containerDirectory.getContainerDirectory()) != null) {
                topLevelDirectory = containerDirectory;
                containerDirectory = parentDir;
            }
            boolean accepts = true;
            if (topLevelDirectory.getName().equals("Basic Decision Service Folder")) {
                accepts = false;
            }
            if (accepts && includeTemplates) {
                if (topLevelDirectory.getName().equals("Project Templates")) {
                    accepts = false;
                } else if (topLevelDirectory.getName().equals("Business User Projects")) {
                    accepts = false;
                }
            }
            return accepts;
        }
    }

    /**
     * When the extracted workspace contains the project deployment information template, it is
     * overwritten with the snapshot's copy. The snapshot workspace is looked for under
     * DMP_REPO_DIR/DMP-INF when that property is set, otherwise under <data dir>/repo/DMP-INF. The
     * fallback is <data dir>/repo/workspace.
     */
    protected static void copyDeploymentInfoTemplate(File dataDir) throws IOException {
        final String workspaceDirPrefix = "workspace" + SLASH;
        File uploadedWorkspace = new File(dataDir, workspaceDirPrefix);
        File uploadedTemplate = new File(uploadedWorkspace, "Decision Executor Folder/DMP Config/Project Deployment Information Template");
        if (uploadedTemplate.exists()) {
            String dataDirProp = NdDMPUtil.getDataDirPath();
            File defaultDataDir;
            String repoDataDirProp = NdSystemProperties.getSystemProperty("DMP_REPO_DIR");
            if (repoDataDirProp != null) {
                defaultDataDir = new File(new File(repoDataDirProp), DMP_INF_DIR_NAME);
            } else {
                defaultDataDir = new File(dataDirProp, "repo/DMP-INF");
            }
            File repoWorkspaceDir = new File(defaultDataDir, "workspace");
            // Used when the DMP-INF workspace is absent, which covers the agile layout.
            if (!repoWorkspaceDir.exists()) {
                repoWorkspaceDir = new File(dataDirProp, "repo/workspace");
            }
            // copy from repo location to uploaded location.
            Files.copy(
                    (new File(repoWorkspaceDir, "Decision Executor Folder/DMP Config/Project Deployment Information Template")).toPath(),
                    uploadedTemplate.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    /**
     * Package-level access to the context used for logging and the upload lock.
     */
    ServletContext getServletContext() {
        return servletContext;
    }
    
    /**
     * Takes the upload lock without waiting. A held lock fails at once with
     * NdUploadRulesInProgressException, and an interrupt is wrapped as an I/O failure. The
     * semaphore must already be stored in the servlet context under this key, and the caller must
     * release it.
     */
    NdSemaphore acquireUploadMutex(String archiveName) throws NdWrappedIOException {
        logInfo(NdStrings.formatWithArg("StartingUploadOf",
                        archiveName));

        NdSemaphore sema =
                (NdSemaphore)servletContext.getAttribute("com.quarilix.rmaserver.handlers.daas.config.uploadRuleMutex");
        try {
            if (!sema.attempt(0L)) {
                throw new NdUploadRulesInProgressException(
                        NdStrings.getString("UploadRulesStillInProgress"));
            }
        }
        catch (InterruptedException ex) {
            throw new NdWrappedIOException(ex);
        }
        return sema;
    }
}
