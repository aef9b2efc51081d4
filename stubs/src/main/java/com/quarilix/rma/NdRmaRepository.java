/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRepository, which is not available to this build.
 * A plain stand-in: a repository is a folder on disk; a project is a folder below it holding a
 * "project.properties" file (display name, description, sub-projects), the project's location (a folder
 * location opens the project too); its folders and files are the
 * project's directories and entries (opened as NdRmaProjectWrapper). Nothing is version controlled.
 * It holds only the members that this project calls.
 * Versioned mode: with "versioned=true" in its connection it keeps versions of its files (see VERSIONS_FOLDER).
 */
package com.quarilix.rma;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

public class NdRmaRepository {

    static final String PROJECT_FILE = "project.properties";

    private final File rootFolder;
    private final NdRepositoryConnection repositoryConnection;
    private boolean connected = true;

    /** The workspace of each repository folder, opened at the first connection: a repository hands back the same workspace. */
    private static final java.util.Map<String, com.quarilix.repository.base.internal.NdInternalWorkspace> WORKSPACES =
        new java.util.concurrent.ConcurrentHashMap<>();

    private final com.quarilix.repository.base.internal.NdInternalWorkspace workspace;

    public NdRmaRepository(File rootFolder, NdRepositoryConnection repositoryConnection) {
        this.rootFolder = rootFolder;
        this.repositoryConnection = repositoryConnection;
        this.workspace = WORKSPACES.computeIfAbsent(getRepositoryLocation(), k -> new com.quarilix.repository.base.internal.NdInternalWorkspace());
    }

    File getRootFolder() {
        return rootFolder;
    }

    /** The file or folder at the location; a project's location (see folderLocationOf) gives the project's folder. */
    File folderOf(NdLocation location) {
        File f = rootFolder;
        for (String c : folderLocationOf(location).getComponents()) {
            f = new File(f, c);
        }
        return f;
    }

    /**
     * A project's location is its "project.properties" file in the project's folder (the parent of its location
     * is the project's folder); this is the folder location of either form.
     */
    static NdLocation folderLocationOf(NdLocation location) {
        String[] c = location.getComponents();
        return c.length > 0 && PROJECT_FILE.equals(c[c.length - 1]) ? location.removeLastComponent() : location;
    }

    public NdRepositoryConnection getRepositoryConnection() {
        return repositoryConnection;
    }

    public String getRepositoryLocation() {
        return rootFolder.getAbsolutePath();
    }

    public String getRawRepositoryLocation() {
        return rootFolder.getPath();
    }

    /** The folder holding the repository's files. */
    public String getRepositoryStorageLocation() {
        return rootFolder.getAbsolutePath();
    }

    /** Dates are shown in the Gregorian calendar. */
    public com.quarilix.objects.java.NdCalendar getDisplayCalendar() {
        return new com.quarilix.objects.java.NdCalendar();
    }

    /** The repository is a folder of files. */
    public boolean isFileBasedWorkspace() {
        return true;
    }

    /** 0: a file repository; 1: a versioned one (see isVersionControlled). */
    public int getRepositoryType() {
        return isVersionControlled() ? 1 : 0;
    }

    /** 0: no versioning; 1: the versions are kept in the repository's folder (see VERSIONS_FOLDER). */
    public int getRepositoryVersioningType() {
        return isVersionControlled() ? 1 : 0;
    }

    /** The connection setting ("versioned=true" in connections/repository.properties) that keeps versions. */
    static final String VERSIONED_SETTING = "versioned";

    /**
     * Where a versioned repository keeps its versions: for each working file, the folder at the same path below
     * this hidden folder of the root (which the listings skip) holds "&lt;n&gt;.version" copies and
     * "versions.properties" (each version's user, date and comment, the working copy's base version and the lock).
     */
    static final String VERSIONS_FOLDER = ".versions";

    public boolean isVersionControlled() {
        return repositoryConnection != null
            && "true".equalsIgnoreCase(String.valueOf(repositoryConnection.getConnectionArgs().get(VERSIONED_SETTING)).trim());
    }

    /**
     * The user who checks out and in: the user of the repository connection (init_repository's elm_username);
     * null when there is none. The calling thread works for that user (see NdRepositorySupport.setCurrentUser).
     */
    String getVersioningUser() {
        String user = repositoryConnection == null ? null : repositoryConnection.getUser();
        com.quarilix.repository.base.NdRepositorySupport.setCurrentUser(user);
        return user;
    }

    private String requireUser() throws NdRMAException {
        String user = getVersioningUser();
        if (user == null || user.trim().length() == 0) {
            throw new NdRMAException("A versioned repository needs a user: give elm_username to init_repository.");
        }
        return user;
    }

    /** The folder keeping the versions of the working file (see VERSIONS_FOLDER). */
    File versionsFolder(File working) {
        java.nio.file.Path relative = rootFolder.getAbsoluteFile().toPath().normalize().relativize(working.getAbsoluteFile().toPath().normalize());
        return new File(new File(rootFolder, VERSIONS_FOLDER), relative.toString());
    }

    Properties readVersions(File working) {
        Properties p = new Properties();
        File f = new File(versionsFolder(working), "versions.properties");
        if (f.isFile()) {
            try (java.io.InputStream is = new java.io.FileInputStream(f)) {
                p.load(is);
            } catch (IOException e) {
                throw new com.quarilix.util.NdWrappedRuntimeException(e);
            }
        }
        return p;
    }

    private void writeVersions(File working, Properties p) throws NdRMAException {
        File folder = versionsFolder(working);
        if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new NdRMAException("Cannot create " + folder);
        }
        try (OutputStream os = new FileOutputStream(new File(folder, "versions.properties"))) {
            p.store(os, null);
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
    }

    /** The number of the latest version of the working file; 0 when it has none. */
    int latestVersion(File working) {
        return Integer.parseInt(readVersions(working).getProperty("latest", "0"));
    }

    /** The copy of the version of the working file; null when no such version is kept. */
    File versionFile(File working, String versionId) {
        File f = new File(versionsFolder(working), String.valueOf(versionId).trim() + ".version");
        return versionId != null && versionId.trim().matches("[0-9]+") && f.isFile() ? f : null;
    }

    /** The user holding the lock of the working file; null when it is not checked out. */
    String lockOwner(File working) {
        return readVersions(working).getProperty("lock.user");
    }

    /** Whether the working file differs from its latest version (or has none). */
    boolean isChangedSinceLatest(File working) {
        File latest = versionFile(working, String.valueOf(latestVersion(working)));
        try {
            return latest == null || !working.isFile()
                || !java.util.Arrays.equals(java.nio.file.Files.readAllBytes(latest.toPath()), java.nio.file.Files.readAllBytes(working.toPath()));
        } catch (IOException e) {
            return true;
        }
    }

    /** Takes the lock of the working file for this user; refused when another user holds it or the file has no version yet. */
    void checkOut(File working) throws NdRMAException {
        String user = requireUser();
        Properties p = readVersions(working);
        String owner = p.getProperty("lock.user");
        if (owner != null && !owner.equals(user)) {
            throw new NdRMAException(working.getName() + " is checked out by " + owner + ".");
        }
        if (p.getProperty("latest") == null) {
            throw new NdRMAException(working.getName() + " has no version to check out: it is new, check it in.");
        }
        p.setProperty("lock.user", user);
        p.setProperty("lock.date", String.valueOf(System.currentTimeMillis()));
        writeVersions(working, p);
    }

    /**
     * Keeps a numbered copy of the working file as its next version, with the user, date and comment, and releases
     * the lock; refused unless the file is new or checked out by this user.
     */
    void checkIn(File working, String comment) throws NdRMAException {
        String user = requireUser();
        Properties p = readVersions(working);
        if (p.getProperty("latest") != null && !user.equals(p.getProperty("lock.user"))) {
            throw new NdRMAException(working.getName() + " is not checked out by " + user + ".");
        }
        if (!working.isFile()) {
            throw new NdRMAException("No file " + working.getName() + " to check in.");
        }
        int next = Integer.parseInt(p.getProperty("latest", "0")) + 1;
        File folder = versionsFolder(working);
        folder.mkdirs();
        try {
            java.nio.file.Files.copy(working.toPath(), new File(folder, next + ".version").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
        p.setProperty("latest", String.valueOf(next));
        p.setProperty("base", String.valueOf(next));
        p.setProperty(next + ".user", user);
        p.setProperty(next + ".date", String.valueOf(System.currentTimeMillis()));
        p.setProperty(next + ".comment", comment == null ? "" : comment);
        p.remove("lock.user");
        p.remove("lock.date");
        writeVersions(working, p);
    }

    /** Releases this user's lock and puts the latest version back in the working folder (a new file, never checked in, is removed). */
    void cancelCheckOut(File working) throws NdRMAException {
        String user = requireUser();
        Properties p = readVersions(working);
        if (p.getProperty("latest") != null && !user.equals(p.getProperty("lock.user"))) {
            throw new NdRMAException(working.getName() + " is not checked out by " + user + ".");
        }
        if (p.getProperty("latest") == null) {
            working.delete();
            return;
        }
        p.remove("lock.user");
        p.remove("lock.date");
        writeVersions(working, p);
        update(working, true);
    }

    /**
     * Brings the working file to its latest version, unless someone has it checked out and overwriting is not
     * allowed; true when the file was written.
     */
    boolean update(File working, boolean overwrite) throws NdRMAException {
        Properties p = readVersions(working);
        String latest = p.getProperty("latest");
        if (latest == null || (!overwrite && p.getProperty("lock.user") != null)
                || !isChangedSinceLatest(working)) {
            return false;
        }
        try {
            working.getParentFile().mkdirs();
            java.nio.file.Files.copy(versionFile(working, latest).toPath(), working.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
        p.setProperty("base", latest);
        writeVersions(working, p);
        return true;
    }

    /** The working files below the folder (the folder itself when it is a file), hidden ones aside, and those only its versions still name. */
    java.util.Set<File> workingFilesBelow(File folder) {
        java.util.Set<File> files = new java.util.TreeSet<File>();
        collectWorkingFiles(folder, files);
        collectVersionedFiles(versionsFolder(folder), folder, files);
        return files;
    }

    private static void collectWorkingFiles(File f, java.util.Set<File> files) {
        if (f.isFile()) {
            files.add(f);
        }
        File[] children = f.listFiles(c -> !c.getName().startsWith("."));
        for (int i = 0; children != null && i < children.length; i++) {
            collectWorkingFiles(children[i], files);
        }
    }

    private static void collectVersionedFiles(File versions, File working, java.util.Set<File> files) {
        if (new File(versions, "versions.properties").isFile()) {
            files.add(working);
        }
        File[] children = versions.listFiles(File::isDirectory);
        for (int i = 0; children != null && i < children.length; i++) {
            collectVersionedFiles(children[i], new File(working, children[i].getName()), files);
        }
    }

    /** The versions of the working file at the location, oldest first. */
    com.quarilix.repository.base.NdRepositoryVersionHistory[] history(File working, NdLocation location) {
        Properties p = readVersions(working);
        int latest = Integer.parseInt(p.getProperty("latest", "0"));
        com.quarilix.repository.base.NdRepositoryVersionHistory[] result = new com.quarilix.repository.base.NdRepositoryVersionHistory[latest];
        for (int n = 1; n <= latest; n++) {
            result[n - 1] = new com.quarilix.repository.base.NdRepositoryVersionHistory(String.valueOf(n), p.getProperty(n + ".user"),
                new Date(Long.parseLong(p.getProperty(n + ".date", "0"))), p.getProperty(n + ".comment"), location, false);
        }
        return result;
    }

    /** The versioning of the working file at the location as the version store has it. */
    NdRmaEntryVersioningInfo versioningInfo(final File working, final NdLocation location) {
        return new NdRmaEntryVersioningInfo() {
            public com.quarilix.repository.base.NdRepositoryEntryLockInfo getVersioningLockInfo() {
                getVersioningUser();
                String owner = lockOwner(working);
                return new com.quarilix.repository.base.NdRepositoryEntryLockInfo(owner != null, owner);
            }

            public com.quarilix.repository.base.NdRepositoryVersionResultSet getVersioningStatusInfo() {
                Properties p = readVersions(working);
                return new com.quarilix.repository.base.NdRepositoryVersionResultSet(p.getProperty("latest"), p.getProperty("base"),
                    p.getProperty("1.user"), 0, p.getProperty("latest") != null && !working.exists());
            }

            public com.quarilix.repository.base.NdRepositoryVersionHistory[] getVersioningHistory() {
                return history(working, location);
            }
        };
    }

    /**
     * The versioning operations of an entry of this repository: of its working file, or of every working file
     * below its folder (see workingFilesBelow); they give back the entry as the project now has it.
     */
    NdRmaEntryVersioningOperations versioningOperations(final NdRmaEntry entry, final File working) {
        return new NdRmaEntryVersioningOperations() {
            private NdRmaEntry current() throws NdRMAException {
                return entry instanceof NdRmaProject ? entry : entry.getProject().lookupEntryByLocation(entry.getLocation());
            }

            public NdRmaEntry checkIn(String comment) throws NdRMAException {
                if (working.isDirectory()) {
                    for (File f : workingFilesBelow(working)) {
                        String owner = lockOwner(f);
                        if (f.isFile() && (latestVersion(f) == 0 || requireUser().equals(owner))) {
                            NdRmaRepository.this.checkIn(f, comment);
                        }
                    }
                } else {
                    NdRmaRepository.this.checkIn(working, comment);
                }
                NdRmaEntry now = current();
                return now != null ? now : entry;
            }

            public void checkOut() throws NdRMAException {
                for (File f : working.isDirectory() ? workingFilesBelow(working) : java.util.Collections.singleton(working)) {
                    if (!working.isDirectory() || (f.isFile() && latestVersion(f) > 0)) {
                        NdRmaRepository.this.checkOut(f);
                    }
                }
            }

            public void cancelCheckOut() throws NdRMAException {
                for (File f : working.isDirectory() ? workingFilesBelow(working) : java.util.Collections.singleton(working)) {
                    if (!working.isDirectory() || requireUser().equals(lockOwner(f))) {
                        NdRmaRepository.this.cancelCheckOut(f);
                    }
                }
                if (entry instanceof NdRmaEditableFile) {
                    ((NdRmaEditableFile) entry).reloadContent();
                }
            }

            public NdRmaEntry update() throws NdRMAException {
                for (File f : working.isDirectory() ? workingFilesBelow(working) : java.util.Collections.singleton(working)) {
                    NdRmaRepository.this.update(f, false);
                }
                return current();
            }

            /** The entry as it was at the version: its kept copy, read-only (see InstanceFileContentSource.getVersion). */
            public NdRmaEntry getVersion(String versionId) throws NdRMAException {
                File version = versionFile(working, versionId);
                if (version == null || !(entry instanceof InstanceFileContentSource)) {
                    throw new NdRMAException("No version " + versionId + " of " + entry.getLocation() + " is kept.");
                }
                return ((InstanceFileContentSource) entry).versionEntry(version, versionId);
            }
        };
    }

    public boolean isPrivateWorkspaceUsed() {
        return false;
    }

    /** The version of the repository's system templates: empty, since a folder repository has none. */
    public String getSystemTemplateVersion() throws NdRMAException {
        return "";
    }

    public void disconnect() throws NdRMAException {
        connected = false;
    }

    public boolean isExistingProjectLocation(NdLocation location) {
        return location != null && new File(folderOf(location), PROJECT_FILE).isFile();
    }

    public NdRmaProject openProject(NdLocation location) throws NdRMAException {
        if (!connected) {
            throw new NdRMAException("The repository is disconnected.");
        }
        if (!isExistingProjectLocation(location)) {
            throw new NdRMAException("No project at " + location);
        }
        return new NdRmaProjectWrapper(this, location);
    }

    public NdRmaProject openProject(String location) throws NdRMAException {
        return openProject(NdLocationFactory.createLocation(location));
    }

    public NdLocation[] getAllProjectLocations() throws NdRMAException {
        List<NdLocation> found = new ArrayList<NdLocation>();
        collectProjects(rootFolder, NdLocationFactory.createLocation("/"), found);
        return found.toArray(new NdLocation[0]);
    }

    public NdLocation[] getBusinessUserProjectLocations() throws NdRMAException {
        List<NdLocation> found = new ArrayList<NdLocation>();
        NdLocation base = NdLocationFactory.createLocation("/Business User Projects");
        collectProjects(folderOf(base), base, found);
        return found.toArray(new NdLocation[0]);
    }

    private void collectProjects(File folder, NdLocation location, List<NdLocation> found) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                NdLocation childLocation = location.appendComponent(child.getName());
                if (new File(child, PROJECT_FILE).isFile()) {
                    found.add(childLocation.appendComponent(PROJECT_FILE));
                } else {
                    collectProjects(child, childLocation, found);
                }
            }
        }
    }

    /** Creates a project folder named name under the repository root. */
    public NdRmaProject createProject(String name, NdRmaProjectTemplate template, boolean openProject) throws NdRMAException {
        NdLocation location = NdLocationFactory.createLocation("/" + name);
        if (isExistingProjectLocation(location)) {
            throw new NdRMAException("A project named " + name + " already exists");
        }
        File folder = folderOf(location);
        if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new NdRMAException("Cannot create " + folder);
        }
        if (template != null) {
            template.copyInto(folder);
        }
        Properties p = new Properties();
        p.setProperty("displayName", name);
        try (OutputStream os = new FileOutputStream(new File(folder, PROJECT_FILE))) {
            p.store(os, null);
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
        return new NdRmaProjectWrapper(this, location);
    }

    public void deleteProject(NdRmaProject project, boolean deleteContent, boolean checkIn) throws NdRMAException {
        File folder = folderOf(project.getLocation());
        if (deleteContent) {
            deleteTree(folder);
        } else {
            new File(folder, PROJECT_FILE).delete();
        }
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    public String formatDateForDisplay(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * The versioning operations of this repository: an unversioned file repository has no versions to update from;
     * a versioned one brings every working file (below the locations given) to its latest version, checked-out ones
     * only when overwriting is allowed.
     */
    public NdRmaRepositoryVersioningOperations getVersioningOperations() {
        return new NdRmaRepositoryVersioningOperations() {
            public void update(boolean allowOverwrite) throws NdRMAException {
                updateBelow(rootFolder, allowOverwrite);
            }

            public void update(NdLocation[] locations, boolean updateWhenInvalid) throws NdRMAException {
                for (NdLocation location : locations) {
                    updateBelow(folderOf(location), false);
                }
            }
        };
    }

    private void updateBelow(File folder, boolean allowOverwrite) throws NdRMAException {
        if (isVersionControlled()) {
            for (File f : workingFilesBelow(folder)) {
                update(f, allowOverwrite);
            }
        }
    }

    /** Where project templates are kept: &lt;root&gt;/Project Templates/&lt;category&gt;/&lt;template&gt;/template.properties. */
    public static final String TEMPLATES_FOLDER = "Project Templates";

    /** The template categories: each folder of the templates folder, with its template folders. */
    public NdRmaProjectTemplateCategory[] getProjectTemplateCategories() throws NdRMAException {
        List<NdRmaProjectTemplateCategory> result = new ArrayList<NdRmaProjectTemplateCategory>();
        File[] categories = new File(rootFolder, TEMPLATES_FOLDER).listFiles(File::isDirectory);
        if (categories != null) {
            java.util.Arrays.sort(categories);
            for (File c : categories) {
                List<NdRmaProjectTemplate> templates = new ArrayList<NdRmaProjectTemplate>();
                File[] t = c.listFiles(f -> new File(f, NdRmaProjectTemplate.TEMPLATE_FILE).isFile());
                if (t != null) {
                    java.util.Arrays.sort(t);
                    for (File f : t) {
                        templates.add(new NdRmaProjectTemplate(
                            NdLocationFactory.createLocation("/" + TEMPLATES_FOLDER + "/" + c.getName() + "/" + f.getName()), f));
                    }
                }
                result.add(new NdRmaProjectTemplateCategory(c.getName(), templates.toArray(new NdRmaProjectTemplate[0])));
            }
        }
        return result.toArray(new NdRmaProjectTemplateCategory[0]);
    }

    /** The template at the location; null when there is none. */
    public NdRmaProjectTemplate getProjectTemplate(NdLocation location) throws NdRMAException {
        File f = folderOf(location);
        return new File(f, NdRmaProjectTemplate.TEMPLATE_FILE).isFile() ? new NdRmaProjectTemplate(location, f) : null;
    }

    /** There are no fixed (built-in) templates in this stand-in. */
    public NdRmaProjectTemplate getFixedProjectTemplate(NdLocation location) {
        return null;
    }

    /** Moves (renames) a project folder to parent/newName; refused when a project is already there. */
    public NdRmaProject moveProject(NdRmaProject project, NdLocation parent, String newName) throws NdRMAException {
        NdLocation target = parent.appendComponent(newName);
        if (isExistingProjectLocation(target)) {
            throw new NdRMAException("A project already exists at " + target);
        }
        if (!folderOf(project.getLocation()).renameTo(folderOf(target))) {
            throw new NdRMAException("Cannot move project " + project.getLocation() + " to " + target);
        }
        NdRmaProject moved = openProject(target);
        moved.setDisplayName(newName);
        moved.save();
        return moved;
    }

    /**
     * The connection context of this repository: its workspace is the repository folder (not versioned), the
     * same for every connection to the folder, its metadata time when it was opened;
     * its root is the repository's top folder (see RootDirectory).
     */
    public com.quarilix.template.repository.NdRomConnectionContext getRomConnectionContext() {
        workspace.setName(getRootFolder().getName());
        workspace.setRepositoryConnection(getRepositoryConnection());
        return new com.quarilix.template.repository.NdRomConnectionContext() {
            public com.quarilix.template.repository.NdPromProjectFactory getProjectFactory() {
                return new com.quarilix.template.repository.NdPromProjectFactory();
            }

            /** The repository's top folder: its entries are the projects' folders, looked up through each project. */
            public com.quarilix.template.repository.NdRomDirectory getRoot() {
                return new RootDirectory(workspace);
            }

            public com.quarilix.template.repository.NdRomSchemaManager getSchemaManager() {
                return null;
            }

            public com.quarilix.repository.base.NdWorkspace getWorkspace() {
                return workspace;
            }

            public boolean isPrivateWorkspaceSupported() {
                return false;
            }

            public boolean isScmServerConnected() {
                return false;
            }

            public boolean isVersionControlledRepository() {
                return isVersionControlled();
            }

            public com.quarilix.template.repository.security.NdPromAuthorizationManager getPromAuthorizationManager() {
                return null;
            }

            public com.quarilix.template.repository.NdPromProjectPublicationManager getProjectPublicationManager() {
                return null;
            }
        };
    }

    /** The top folder of the repository in the rule object model: the entries of each project are its project's. */
    private class RootDirectory implements com.quarilix.template.repository.NdRomDirectory {
        private final com.quarilix.repository.base.NdWorkspace workspace;

        RootDirectory(com.quarilix.repository.base.NdWorkspace workspace) {
            this.workspace = workspace;
        }

        public NdLocation getLocation() {
            return NdLocationFactory.createLocation("/");
        }

        public String getStorageName() {
            return "";
        }

        public String getDisplayName() {
            return getRootFolder().getName();
        }

        public String getVersionId() {
            return null;
        }

        public com.quarilix.template.repository.NdRomDirectory getParentDirectory() {
            return null;
        }

        public com.quarilix.repository.base.NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) {
            return new com.quarilix.repository.base.NdRepositoryEntryAttribute[0];
        }

        public com.quarilix.repository.base.NdWorkspaceEntry getWorkspaceEntry() {
            return null;
        }

        public com.quarilix.repository.base.NdWorkspace getWorkspace() {
            return workspace;
        }

        /** The folder of each project of the repository. */
        public com.quarilix.template.repository.NdRomEntry[] getEntries() throws com.quarilix.template.repository.NdRomException {
            List<com.quarilix.template.repository.NdRomEntry> entries = new ArrayList<com.quarilix.template.repository.NdRomEntry>();
            try {
                for (NdLocation location : getAllProjectLocations()) {
                    entries.add(lookupEntry(location));
                }
            } catch (NdRMAException e) {
                throw new com.quarilix.template.repository.NdRomException(e);
            }
            return entries.toArray(new com.quarilix.template.repository.NdRomEntry[0]);
        }

        /** The entry at the location, looked up in the project holding it (the project at its own location); null when no project holds it. */
        public com.quarilix.template.repository.NdRomEntry lookupEntry(NdLocation location) throws com.quarilix.template.repository.NdRomException {
            try {
                for (NdLocation project = location; project != null && project.getComponentLength() > 0; project = project.removeLastComponent()) {
                    if (isExistingProjectLocation(project)) {
                        NdRmaProject rmaProject = openProject(project);
                        // at a project's location: the project itself (a repository project directory)
                        if (project.equals(location) && rmaProject instanceof NdRmaPromProjectConnection
                            && ((NdRmaPromProjectConnection) rmaProject).getPromProject() instanceof com.quarilix.template.repository.NdRomProject) {
                            return (com.quarilix.template.repository.NdRomProject) ((NdRmaPromProjectConnection) rmaProject).getPromProject();
                        }
                        return rmaProject instanceof NdRmaPromProjectConnection
                            ? ((NdRmaPromProjectConnection) rmaProject).getPromProject()
                                .lookupEntryByAbsoluteLocation(location)
                            : null;
                    }
                }
            } catch (NdRMAException e) {
                throw new com.quarilix.template.repository.NdRomException(e);
            }
            return null;
        }

        public com.quarilix.template.repository.NdRomEntry lookupEntry(String storageName) throws com.quarilix.template.repository.NdRomException {
            return lookupEntry(getLocation().appendComponent(storageName));
        }

        public com.quarilix.template.repository.NdRomEntry[] getEntriesByVersion(com.quarilix.template.repository.NdRomVersioningEntrySet entrySet) {
            return entrySet.getEntries();
        }
    }
}
