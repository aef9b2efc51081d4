/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRepository, which is not available to this build.
 * A plain stand-in: a repository is a folder on disk; a project is a folder below it holding a
 * "project.properties" file (display name, description, sub-projects); its folders and files are the
 * project's directories and entries (opened as NdRmaProjectWrapper). Nothing is version controlled.
 * It holds only the members that this project calls.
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

    public NdRmaRepository(File rootFolder, NdRepositoryConnection repositoryConnection) {
        this.rootFolder = rootFolder;
        this.repositoryConnection = repositoryConnection;
    }

    File getRootFolder() {
        return rootFolder;
    }

    File folderOf(NdLocation location) {
        File f = rootFolder;
        for (String c : location.getComponents()) {
            f = new File(f, c);
        }
        return f;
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

    /** 0: a file repository. */
    public int getRepositoryType() {
        return 0;
    }

    /** 0: no versioning. */
    public int getRepositoryVersioningType() {
        return 0;
    }

    public boolean isVersionControlled() {
        return false;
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
                    found.add(childLocation);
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

    /** The versioning operations of this repository: a file repository has no remote to update from. */
    public NdRmaRepositoryVersioningOperations getVersioningOperations() {
        return allowOverwrite -> { };
    }

    /** Where project templates are kept: &lt;root&gt;/.templates/&lt;category&gt;/&lt;template&gt;/template.properties. */
    public static final String TEMPLATES_FOLDER = ".templates";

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
     * The connection context of this repository: its workspace is the repository folder (not versioned);
     * its root is the repository's top folder (see RootDirectory).
     */
    public com.quarilix.template.repository.NdRomConnectionContext getRomConnectionContext() {
        final com.quarilix.repository.base.internal.NdInternalWorkspace workspace = new com.quarilix.repository.base.internal.NdInternalWorkspace();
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
                            ? ((com.quarilix.template.repository.NdPromProject) ((NdRmaPromProjectConnection) rmaProject).getPromProject())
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
