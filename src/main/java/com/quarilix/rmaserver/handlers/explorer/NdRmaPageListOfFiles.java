package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryCompositeExclusionFilter;
import com.quarilix.rma.NdRmaEntryExcludeBOMFilter;
import com.quarilix.rma.NdRmaEntryExcludeTemplatesFilter;
import com.quarilix.rma.NdRmaEntryExcludeTransientQueriesFilter;
import com.quarilix.rma.NdRmaEntryExcludeUnnavigableFilter;
import com.quarilix.rma.NdRmaEntryExclusionFilter;
import com.quarilix.rma.NdRmaEntryVersioningInfo;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.util.NdSmartFormsSupportUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class supports listing a set of files (and directories) below an entry
 * for the explorer navigation page
 */
public class NdRmaPageListOfFiles {
    /** Collection of files to show on the current page of the result.
     */
    public FileEntry[] fileEntries;

    /** Whether or not the user has requested that all instance files be shown in the RMA Navigation.
     */
    private boolean showAllInstanceFiles = false;

    /** Whether or not the user has requested that system directories be included.
     */
    private boolean includeSystemDirectories = false;

    /** The {@link NdRmaEntryExclusionFilter} used to validate and exclude entries from display in the RMA Navigation.
     */
    private NdRmaEntryExclusionFilter entryFilter;

    /** Whether or not the user has requested that all template files be shown in the RMA Navigation.
     */
    private boolean showTemplateFiles = false;

    /**
     * Contains data specific to a particular file used for displaying file specific information in the navigation page
     * 
     */
    public class FileEntry {
        /** Location of the entry as a string */
        public String fileLocationAsString = ""; //$NON-NLS-1$

        /** Whether or not the file is editable */
        public String isEditable = ""; //$NON-NLS-1$

        /** Whether the display name should be displayed as text*/
        public String displayNameAsText = ""; //$NON-NLS-1$

        /** Title shown for directories that cannot be opened */
        public String nameTitle = ""; //$NON-NLS-1$

        public String name = ""; //$NON-NLS-1$

        /** Whether the display name should be displayed as hyperlink */
        public String displayNameAsLink = ""; //$NON-NLS-1$

        /** Status code */
        public String statusCode = ""; //$NON-NLS-1$

        public String version = ""; //$NON-NLS-1$

        public String owner = ""; //$NON-NLS-1$

        public String lastModified = ""; //$NON-NLS-1$

        public String hasChildren = ""; //$NON-NLS-1$

        public int schemaType;

        public int schemaSubType;

        public int contentType;

        public String isDirectory = ""; //$NON-NLS-1$

        /** Whether or not the file entry is a project root directory */
        public String isProjectRootDirectory = "false"; //$NON-NLS-1$

        /** Whether or not the file is new*/
        public String isNew = "false"; //$NON-NLS-1$

        public String isLocallyModifiedByThisUser = ""; //$NON-NLS-1$

        public String isDeleted = ""; //$NON-NLS-1$

        /** Path to the file displayed on UI. */
        public String[] displayPath = null;

        /** Whether or not versioning is authorized for the file. */
        public String isVersioningAllowed = ""; //$NON-NLS-1$

        /** Whether or not creation of child entries is authorized. */
        public String isEntryCreationAuthorized = "lookUpParent";

        /** Whether or not deletion of child entries is authorized. */
        public String isDeletionAuthorized = "lookUpParent";

    }

    /**
     * Create a new browsable page of files.
     * 
     * @param session
     *            the {@link NdRmaSession} for the current user
     * @param entry
     *            the {@link NdRmaEntry} : either a project or a directory
     */
    public NdRmaPageListOfFiles(NdRmaSession session, NdRmaEntry entry)
                    throws NdRMAException {

        NdRmaSessionProperties sessionProperties = session.getSessionProperties();
        this.showAllInstanceFiles = sessionProperties.shouldShowAllInstanceFiles();
        this.includeSystemDirectories = sessionProperties
                        .shouldIncludeSystemDirectories();
        this.showTemplateFiles = sessionProperties.shouldShowTemplateFiles();

        // Create filter to filter out transient queries and BOM files
        NdRmaEntryExcludeTransientQueriesFilter transientFilter = new NdRmaEntryExcludeTransientQueriesFilter();
        // The filter is built up by wrapping, so each step keeps every exclusion added before it.
        this.entryFilter = new NdRmaEntryCompositeExclusionFilter(
                        transientFilter, new NdRmaEntryExcludeBOMFilter());

        // Filter out instances of template files even if "showAllInstanceFiles" option is selected
        if (!showTemplateFiles) {
            NdRmaEntryExcludeTemplatesFilter templatesFilter = new NdRmaEntryExcludeTemplatesFilter();
            this.entryFilter = new NdRmaEntryCompositeExclusionFilter(
                            this.entryFilter, templatesFilter);
        }
        // The legacy graph tree filter is added last and always, whatever the session options say.
        NdRmaEntryExcludeLegacyGraphTree legacyGraphTreeFilter = new NdRmaEntryExcludeLegacyGraphTree();
        this.entryFilter = new NdRmaEntryCompositeExclusionFilter(this.entryFilter, legacyGraphTreeFilter);

        NdRmaEntry[] entryChildren = NdRmaSessionSupport.getChildEntries(entry,
                        includeSystemDirectories, this.entryFilter);

        // A null child array means the entry is neither a project nor a directory, which is
        // reported as an error rather than an empty page.
        if (entryChildren == null) {
            throw new NdRMAException(NdStrings.getString("ProjectOrDirectoryEntryExpected"));
        }

        int numChildren = entryChildren.length;

        List tempFileList = new ArrayList();
        // unless all instance files are requested, only show existing editable
        // files, directories and (if requested) template files
        if (showAllInstanceFiles) {
            for (int i = 0; i < numChildren; i++) {
                tempFileList.add(entryChildren[i]);
            }
        } else {
            for (int i = 0; i < numChildren; i++) {
                // New entries are dropped here; with showAllInstanceFiles they are kept, which is
                // what lets the version column show "New".
                if (!NdRmaSessionSupport.isNew(entryChildren[i])
                                && (NdRmaSessionSupport.isEditableFile(entryChildren[i])
                                                || NdRmaSessionSupport
                                                                .isDirectory(entryChildren[i]) || (showTemplateFiles && NdRmaSessionSupport
                                                .isTemplateFile(entryChildren[i])))) {
                tempFileList.add(entryChildren[i]);
                }
            }
        }

        // When nothing passes the filters, fileEntries stays null rather than becoming an empty
        // array.
        if (tempFileList.size() > 0) {
            // show the version info if there are instance files
            boolean showInstanceInfo = NdRmaSessionSupport
                            .containsInstanceEntry(tempFileList.toArray());

            boolean versionControlled = session.getRepository().isVersionControlled();

            // show version/status of instance files if this is a versioned
            // repository
            boolean showVersion = showInstanceInfo
                            && versionControlled;
            // Owner and version share one condition: both need instance entries and a
            // version-controlled repository.
            boolean showOwner = showInstanceInfo
                            && versionControlled;
            boolean showLastModifiedTimes = showInstanceInfo;

            fileEntries = new FileEntry[tempFileList.size()];
            for (int i = 0; i < tempFileList.size(); i++) {
                fileEntries[i] = this.new FileEntry();
                FileEntry fileEntry = fileEntries[i];

                NdRmaEntry curEntry = (NdRmaEntry)tempFileList.get(i);

                // only read versioning information for files in a versioned repository
                NdRmaEntryVersioningInfo versionInfoFile = null;
                NdRepositoryVersionResultSet verStatusInfo = null;
                NdRepositoryEntryLockInfo repositoryLockInfo = null;
                // Versioning info is read only for files in a versioned repository; elsewhere both
                // result objects stay null and the status, version and owner blocks below are
                // skipped.
                if (versionControlled && (curEntry instanceof NdRmaFile)) {
                    versionInfoFile = curEntry.getVersioningInfo();
                    verStatusInfo = versionInfoFile.getVersioningStatusInfo();
                    repositoryLockInfo = versionInfoFile.getVersioningLockInfo();
                    // determine if versioning allowed for this entry
                    boolean isVersioningAllowed = NdRmaAuthorizationSupport
                                    .isOperationAuthorized(curEntry, 6);
                    fileEntry.isVersioningAllowed = (new Boolean(isVersioningAllowed))
                                    .toString();
                }
                boolean isEditable = false;

                if (NdRmaSessionSupport.isEditableFile(curEntry)) {
                    isEditable = true;
                }

                boolean canPopulateLastModifiedTime = false;
                // Directories get real creation and deletion flags; other entries keep the
                // "lookUpParent" default.
                boolean isDirectory = NdRmaSessionSupport.isDirectory(curEntry);
                if (isDirectory) {
                    // set the flag whether or not creation of child entries is allowed
                    boolean isAuthorized = NdRmaAuthorizationSupport.isOperationAuthorized(curEntry, 8);
                    fileEntry.isEntryCreationAuthorized = (new Boolean(isAuthorized))
                                    .toString();

                    // set the flag whether or not deletion of child entries is allowed
                    isAuthorized = NdRmaAuthorizationSupport.isOperationAuthorized(curEntry, 9);
                    fileEntry.isDeletionAuthorized = (new Boolean(isAuthorized))
                                    .toString();

                }
                boolean hasChildren = isDirectory
                                && hasNavigableChildren(curEntry) ? true : false;
                // A directory without navigable children gets no link-style treatment and instead
                // a title explaining why it cannot be opened.
                canPopulateLastModifiedTime = isEditable || (isDirectory && hasChildren);
                fileEntry.hasChildren = (new Boolean(isDirectory && hasChildren))
                                .toString();
                fileEntry.isDirectory = new Boolean(isDirectory).toString();
                fileEntry.fileLocationAsString = curEntry.getLocation().toString();
                // A directory whose location has one component, such as a project's top folder,
                // counts as a project root.
                fileEntry.isProjectRootDirectory = (new Boolean(
                                isDirectory && curEntry.getLocation().getComponentLength() == 1))
                                .toString();
                fileEntry.isEditable = new Boolean(isEditable).toString();
                fileEntry.displayPath = curEntry.getDisplayPath();

                boolean isAuthorizedForReturnContent = NdRmaAuthorizationSupport
                                .isOperationAuthorized(curEntry, 0);

                boolean enableLink = isEditable && isAuthorizedForReturnContent;

                fileEntry.displayNameAsLink = (new Boolean(enableLink)).toString();

                fileEntry.name = curEntry.getDisplayName();
                fileEntry.displayNameAsText = (new Boolean(!isEditable)).toString();

                if (!canPopulateLastModifiedTime && isDirectory) {
                    // only want to set the title on the entry for non-editable files
                    if (!hasChildren) {
                        fileEntry.nameTitle = NdStrings
                                        .getString("EmptyProjectDirectory");
                    } else {
                        fileEntry.nameTitle = NdStrings
                                        .getString("UnableToListDirectoryContents");
                    }
                }

                fileEntry.isLocallyModifiedByThisUser = (new Boolean(
                                NdRmaSessionSupport.isLocallyModifiedByThisUser(curEntry)))
                                .toString();

                fileEntry.isDeleted = (new Boolean(NdRmaSessionSupport
                                .isDeleted(curEntry))).toString();
                // Read following type data directly from file/directory handle
                fileEntry.schemaType = curEntry.getType();
                fileEntry.schemaSubType = curEntry.getSubType();
                fileEntry.contentType = curEntry.getContentType();

                // Disable file if it is a Smart Forms ruleset file and Smart Forms feature
                // is not available on system.
                if (NdRmaSessionSupport.isSmartFormsRulesetFile(curEntry)
                                && !NdSmartFormsSupportUtil.isSmartFormSupportAvailable()) {
                    // This override comes after the link flag was computed, so an editable,
                    // authorized Smart Forms ruleset is still shown without a link.
                    fileEntry.displayNameAsLink = "false";
                }

                if (showInstanceInfo && isEditable
                                && verStatusInfo != null
                                && repositoryLockInfo != null) {
                    int remoteVerStatus = verStatusInfo.getVersionStatus();
                    int remoteRevisionStatus = repositoryLockInfo.getLockStatus();
                    // A local delete wins over all other states unless the lock status is 4.
                    if (verStatusInfo.isLocallyDeleted()
                                    && remoteRevisionStatus != 4) {
                        // status should simply be a read only state if entry has
                        // been deleted in your session but not checked in.
                        fileEntry.statusCode = "no_write_access"; //$NON-NLS-1$
                    }
                    else if (remoteVerStatus == 1) {
                        // should be for all active locally created by this user
                        fileEntry.statusCode = "locallyCreatedByThisUser"; //$NON-NLS-1$
                    } else if (remoteVerStatus != 2 && remoteRevisionStatus != 4) {
                        if (remoteRevisionStatus == 3) {
                            // should be for other user/session lock status
                            fileEntry.statusCode = "edit_privilege_other_session"; //$NON-NLS-1$
                        } else if (remoteRevisionStatus == 1) {
                            fileEntry.statusCode = "notLocked"; //$NON-NLS-1$
                        } else if (remoteRevisionStatus == 2) {
                            fileEntry.statusCode = "edit_privilege"; //$NON-NLS-1$
                        }
                    } else {
                        fileEntry.statusCode = "no_edit_privilege"; //$NON-NLS-1$
                    }
                }

                // form up the version id string
                if (showVersion && verStatusInfo != null) {
                    String verTmp = verStatusInfo.getWorkingVersionId();
                    if (verTmp != null && verTmp.length() != 0) {
                        fileEntry.version = verTmp;
                    } else {
                        fileEntry.version = NdStrings.getString("New");
                        // This is a reference comparison; it matches because statusCode was
                        // assigned the same string literal above.
                        if ((fileEntry.statusCode) == "locallyCreatedByThisUser") { //$NON-NLS-1$
                            fileEntry.isNew = "true"; //$NON-NLS-1$
                        }
                    }
                }

                // extract the lock owner information
                if (showOwner && repositoryLockInfo != null) {
                    fileEntry.owner = repositoryLockInfo.getUserId();
                    // Only when no lock owner is known and version status is 2 does the owner fall
                    // back to the version's creator.
                    if (fileEntry.owner == null && verStatusInfo != null
                                    && verStatusInfo.getVersionStatus() == 2) {
                        // no lock owner known: fall back to the user who created the version
                        fileEntry.owner = verStatusInfo.getCreationUserId();
                    }

                }

                // Date priority: lock time first, then the first versioning history entry, then
                // the file's own last modified date.
                if (showLastModifiedTimes && NdRmaSessionSupport.isFile(curEntry)) {
                    NdRmaFile file = (NdRmaFile)curEntry;
                    // take the file system last modified time by default
                    Date lastModifiedDate = file.getLastModifiedDate();
                    // prefer the lock time if there is one
                    if (repositoryLockInfo != null
                                    && null != repositoryLockInfo.getLockTime()) {
                        lastModifiedDate = repositoryLockInfo.getLockTime();
                    } else if (versionInfoFile != null
                                    && versionInfoFile.getVersioningHistory() != null
                                    && versionInfoFile.getVersioningHistory().length > 0
                                    && versionInfoFile.getVersioningHistory()[0] != null) {
                        // but if the repository actually has a last modified time, use that one
                        lastModifiedDate = versionInfoFile.getVersioningHistory()[0]
                                        .getTimestamp();
                    }
                    // Entries with no date at all keep an empty lastModified string.
                    if (lastModifiedDate != null) {
                        // format the date and time for display
                        fileEntry.lastModified = file.getProject().getRepository()
                                        .formatDateForDisplay(lastModifiedDate);
                    }
                }
            }
        }
    }

    /**
     * Gets the child entries of the given entry, using the filters of this page.
     * 
     * @return the child entries of the given entry
     */
    public NdRmaEntry[] getChildEntries(NdRmaEntry rmaEntry) throws NdRMAException {
        // Uses the same filters and system directory option as the page itself, so callers see the
        // same children.
        NdRmaEntry[] entryChildren = NdRmaSessionSupport.getChildEntries(rmaEntry,
                        includeSystemDirectories, entryFilter);
        return entryChildren;
    }

    /**
     * Determine whether a directory has navigable children.
     * 
     * @param rmaEntry 
     *          Directory to check whether children are navigable. 
     * @return Whether the given directory has navigable children
     */
    private boolean hasNavigableChildren(NdRmaEntry rmaEntry) throws NdRMAException {
        // create filters only if it is necessary 
        NdRmaEntryExclusionFilter folderContainFilter = entryFilter;
        // With showAllInstanceFiles the page filter is used as is; otherwise unnavigable entries
        // are also excluded, so a folder holding only those shows as empty.
        if (!showAllInstanceFiles) {
            NdRmaEntryExcludeUnnavigableFilter unnavigableFilter = new NdRmaEntryExcludeUnnavigableFilter();
            folderContainFilter = new NdRmaEntryCompositeExclusionFilter(entryFilter,
                            unnavigableFilter);
        }

        return NdRmaSessionSupport.hasChildEntries(rmaEntry, includeSystemDirectories, folderContainFilter);
    }
}
