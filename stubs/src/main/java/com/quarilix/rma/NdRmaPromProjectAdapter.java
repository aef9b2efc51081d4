/*
 * Stand-in helper (no SDK type of this name): the project object model (PROM) view of a project kept in a folder of
 * the repository (see NdRmaProjectImpl). Plain stand-in: the project's directories are its sub-folders (names not
 * starting with '.'), its items are their files; an item's content is the file's text (an instance file's: its instance tree, see InstanceContent;
 * a definition file's (*.rsd, *.dd, *.sd, *.rmad): an XML entity, see DefinitionContent).
 * The same item is given back for a location until its file changes; saving an item writes the text set on it, else
 * its instance tree, to its file.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromProjectPublicationManager;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.impl.NdPromItemImpl;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromItemContent;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdRmaPromProjectAdapter implements NdPromRulesProject, com.quarilix.template.repository.NdRomProject, NdPromEntry {

    private final NdRmaProject project;

    private final NdTemplateManager templateManager = new NdTemplateManager(this);

    private final NdWorkspace workspace = new NdWorkspace();

    private boolean disposed;

    public NdRmaPromProjectAdapter(NdRmaProject project) {
        this.project = project;
        workspace.setName(project.getRepository().getRawRepositoryLocation());
        workspace.setVersioned(project.getRepository().isVersionControlled());
        // the workspace is the project's repository: the lifecycle reads the repository name through its connection
        workspace.setRepositoryConnection(project.getRepository().getRepositoryConnection());
    }

    File folderOf(NdLocation location) {
        return project.getRepository().folderOf(location);
    }

    public void acquireLock() {
    }

    public void releaseLock() {
    }

    public NdTemplateManager getTemplateManager() {
        return templateManager;
    }

    public String getDisplayName() {
        try {
            return project.getDisplayName();
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    /** The project's folder (see NdRmaRepository.folderLocationOf). */
    public NdLocation getLocation() {
        return projectFolder();
    }

    private NdLocation projectFolder() {
        return NdRmaRepository.folderLocationOf(project.getLocation());
    }

    public String getStorageName() {
        return projectFolder().lastExternalComponent();
    }

    private final NdPromBomSupport bomSupport = new NdPromBomSupport();

    /** The project's object model support (see NdPromBomSupport: it holds no classes). */
    public NdPromBomSupport getBomSupport() {
        return bomSupport;
    }

    /** The project itself, as an entry (another project's location answers that project, see lookupEntryByAbsoluteLocation). */
    public NdPromProject getProject() {
        return this;
    }

    /** The entry at the location: another project's location (its folder holds project.properties) answers that project. */
    public NdPromEntry lookupEntryByAbsoluteLocation(NdLocation location) throws NdRomException {
        File f = folderOf(location);
        try {
            if (!NdRmaRepository.folderLocationOf(location).equals(projectFolder()) && project.getRepository().isExistingProjectLocation(location)) {
                NdRmaProject other = project.getRepository().openProject(location);
                if (other instanceof NdRmaPromProjectConnection && ((NdRmaPromProjectConnection) other).getPromProject() instanceof NdPromEntry) {
                    return (NdPromEntry) ((NdRmaPromProjectConnection) other).getPromProject();
                }
            }
        } catch (NdRMAException e) {
            throw new NdRomException(e);
        }
        if (f.isDirectory()) {
            return new Directory(location);
        }
        return f.isFile() ? item(new Directory(location.removeLastComponent()), location) : null;
    }

    public NdRomConnectionContext getRomConnectionContext() {
        return new NdRomConnectionContext() {
            public NdPromProjectFactory getProjectFactory() {
                return new NdPromProjectFactory();
            }

            public NdRomDirectory getRoot() {
                return new Directory(projectFolder());
            }

            public NdRomSchemaManager getSchemaManager() {
                return new NdRomSchemaManager();
            }

            public NdWorkspace getWorkspace() {
                return workspace;
            }

            public boolean isPrivateWorkspaceSupported() {
                return false;
            }

            public boolean isScmServerConnected() {
                return false;
            }

            public boolean isVersionControlledRepository() {
                return project.getRepository().isVersionControlled();
            }

            public NdPromAuthorizationManager getPromAuthorizationManager() {
                return null;
            }

            public NdPromProjectPublicationManager getProjectPublicationManager() {
                return new NdPromProjectPublicationManager();
            }
        };
    }

    /** The project folder and every folder below it, depth first. */
    public NdPromDirectory[] getAllNonSystemDirectories() {
        List<NdPromDirectory> dirs = new ArrayList<>();
        dirs.add(new Directory(projectFolder()));
        collect(projectFolder(), dirs);
        return dirs.toArray(new NdPromDirectory[0]);
    }

    private void collect(NdLocation location, List<NdPromDirectory> dirs) {
        File[] children = folderOf(location).listFiles(File::isDirectory);
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File c : children) {
            if (!c.getName().startsWith(".")) {
                NdLocation l = location.appendComponent(c.getName());
                dirs.add(new Directory(l));
                collect(l, dirs);
            }
        }
    }

    public NdRomDirectory getParentDirectory() {
        return new Directory(projectFolder().removeLastComponent());
    }

    public NdPromItemContent getItemContent() {
        return null;
    }

    public NdWorkspace getWorkspace() {
        return workspace;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }

    /** Adds the sub-project to the project's definition (see NdRmaProject.addSubProject); gives back its object model project. */
    public NdPromProject addSubProject(NdLocation location) throws NdRomException {
        try {
            NdRmaSubProject sub = project.addSubProject(location);
            return sub instanceof NdRmaPromProjectConnection ? ((NdRmaPromProjectConnection) sub).getPromProject() : null;
        } catch (NdRMAException e) {
            throw new NdRomException(e);
        }
    }

    /**
     * A project's guid: its "guid" entry attribute when it has one (kept in its project.properties as attribute.guid),
     * else its location in that form.
     */
    static String guidOf(NdRmaProject project) {
        String guid = project instanceof NdRmaProjectImpl ? ((NdRmaProjectImpl) project).getEntryAttribute("guid") : null;
        return guid != null && guid.length() > 0 ? guid : NdRmaRepository.folderLocationOf(project.getLocation()).toString().replaceAll("[^A-Za-z0-9]", "_");
    }

    /** The project as a repository entry; its attributes are the project's properties ("guid": see guidOf), one a name asked. */
    public NdRomEntry getRomEntry() {
        return new Directory(projectFolder()) {
            public NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) {
                List<NdRepositoryEntryAttribute> a = new ArrayList<>();
                for (String n : names) {
                    if ("guid".equals(n)) {
                        a.add(new NdRepositoryEntryAttribute(n, guidOf(project)));
                    } else { // one attribute a name, in order; an unset one has no value
                        a.add(new NdRepositoryEntryAttribute(n, project instanceof NdRmaProjectImpl ? ((NdRmaProjectImpl) project).getEntryAttribute(n) : null));
                    }
                }
                return a.toArray(new NdRepositoryEntryAttribute[0]);
            }
        };
    }

    public NdPromProject[] getSubProjects() {
        return new NdPromProject[0];
    }

    /** The locations of the project's sub-projects, as its definition records them (a removed one included). */
    public NdLocation[] getSubProjectLocations() {
        if (project instanceof NdRmaProjectImpl) {
            java.util.List<String> stored = ((NdRmaProjectImpl) project).subProjectLocations();
            NdLocation[] result = new NdLocation[stored.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = com.quarilix.repository.naming.NdLocationFactory.createLocation(stored.get(i));
            }
            return result;
        }
        try {
            NdRmaSubProject[] subs = project.getSubProjects();
            NdLocation[] result = new NdLocation[subs == null ? 0 : subs.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = subs[i].getLocation();
            }
            return result;
        } catch (NdRMAException e) {
            throw new IllegalStateException(e);
        }
    }

    public NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) throws NdRomException {
        return getRomEntry().getEntryAttributes(names);
    }

    /** Keeps the attributes with the project (see NdRmaProjectImpl); getEntryAttributes gives them back. */
    public void setEntryAttributes(NdRepositoryEntryAttribute[] attributes) throws NdRomException {
        if (!(project instanceof NdRmaProjectImpl)) {
            throw new NdRomException("Project attributes cannot be changed through the object model");
        }
        try {
            for (NdRepositoryEntryAttribute attribute : attributes) {
                ((NdRmaProjectImpl) project).setEntryAttribute(attribute.getAttbId(), attribute.getAttbValue());
            }
        } catch (NdRMAException e) {
            throw new NdRomException(e);
        }
    }

    public com.quarilix.template.repository.NdRomProject getRomProject() {
        return null;
    }

    // The project as a rule object model directory: its folder (see Directory).

    public String getVersionId() {
        return new Directory(projectFolder()).getVersionId();
    }

    public NdRomEntry[] getEntries() {
        return new Directory(projectFolder()).getEntries();
    }

    public NdRomEntry lookupEntry(NdLocation child) throws NdRomException {
        return new Directory(projectFolder()).lookupEntry(child);
    }

    public NdRomEntry lookupEntry(String storageName) throws NdRomException {
        return new Directory(projectFolder()).lookupEntry(storageName);
    }

    public NdRomEntry[] getEntriesByVersion(NdRomVersioningEntrySet entrySet) {
        return new Directory(projectFolder()).getEntriesByVersion(entrySet);
    }

    private com.quarilix.repository.base.NdWorkspaceEntry workspaceEntry;

    /** The project as a workspace entry: never locked; its "guid" attribute is the one getRomEntry gives. */
    public com.quarilix.repository.base.NdWorkspaceEntry getWorkspaceEntry() {
        if (workspaceEntry == null) {
            final String name = projectFolder().lastExternalComponent();
            workspaceEntry = new com.quarilix.repository.base.NdWorkspaceEntry() {
                public String getName() { return name; }
                public com.quarilix.repository.base.NdRepositoryDirectory getContainerDirectory() { return null; }
                public com.quarilix.repository.base.NdRepositoryEntryLockInfo getEntryLockInfo() {
                    return new com.quarilix.repository.base.NdRepositoryEntryLockInfo(false, null);
                }
                public void checkOut() { }
                public void checkIn(String comment) { }
                public void checkIn(String comment, boolean keepCheckedOut) { }
                public void delete() throws com.quarilix.repository.base.NdRepositoryException {
                    throw new com.quarilix.repository.base.NdRepositoryException("A project is not deleted through its workspace entry");
                }
            };
            com.quarilix.repository.base.NdWorkspace.rememberEntryAttributes(workspaceEntry,
                new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("guid",
                    guidOf(project)) });
        }
        return workspaceEntry;
    }

    public NdPromDirectory[] getDirectories() {
        return getAllNonSystemDirectories();
    }

    private com.quarilix.template.repository.impl.ClasspathProjectAttributes projectAttributes;

    /**
     * The project's attributes: its additional class path entries, kept with the project (its "additionalClasspath"
     * entry attribute, see NdRmaProjectImpl); read when first asked for, written back by save().
     */
    public com.quarilix.engines.rules.NdProjectAttributes getProjectAttributes() {
        if (projectAttributes == null) {
            projectAttributes = new com.quarilix.template.repository.impl.ClasspathProjectAttributes();
            String kept = project instanceof NdRmaProjectImpl ? ((NdRmaProjectImpl) project).getEntryAttribute("additionalClasspath") : null;
            if (kept != null && !kept.isEmpty()) {
                projectAttributes.setAdditionalClasspathEntries(kept.split(File.pathSeparator));
            }
        }
        return projectAttributes;
    }

    /** Removes the sub-project from the project's definition (see NdRmaProject.removeSubProject). */
    public void removeSubProject(NdLocation location) throws NdRomException {
        try {
            project.removeSubProject(location);
        } catch (NdRMAException e) {
            throw new NdRomException(e);
        }
    }

    /** The files are written as they change; what is left to save are the project's attributes, when they changed. */
    public void save() {
        if (projectAttributes != null && project instanceof NdRmaProjectImpl) {
            String entries = String.join(File.pathSeparator, projectAttributes.getAdditionalClasspathEntries());
            String kept = ((NdRmaProjectImpl) project).getEntryAttribute("additionalClasspath");
            if (!entries.equals(kept == null ? "" : kept)) {
                try {
                    ((NdRmaProjectImpl) project).setEntryAttribute("additionalClasspath", entries);
                } catch (NdRMAException e) {
                    throw new com.quarilix.util.NdWrappedRuntimeException(e);
                }
            }
        }
    }

    // Items already made, by location, with the time their file was read: the same item comes back until the file changes.
    private final java.util.Map<String, NdPromItem> items = new java.util.HashMap<>();
    private final java.util.Map<String, Long> itemsRead = new java.util.HashMap<>();

    private NdPromItem item(Directory parent, NdLocation location) {
        File file = folderOf(location);
        NdPromItem cached = items.get(location.toString());
        if (cached != null && itemsRead.get(location.toString()) == file.lastModified()) {
            return cached;
        }
        FileContent content = new FileContent(file);
        InstanceContent instance = InstanceContent.read(content, this);
        NdPromItemImpl item = new NdPromItemImpl(instance != null ? instance
            : DefinitionContent.isDefinitionFile(file) ? new DefinitionContent(content) : content, this);
        item.setLocation(location, parent);
        content.item = item;
        items.put(location.toString(), item);
        itemsRead.put(location.toString(), file.lastModified());
        return item;
    }

    /**
     * Writes an item back to its file: the text set on it (see NdPromItemImpl.setContent), which the file's item is
     * read from again; else its instance, the values of its elements going to the file's elements, in order.
     */
    public void saveItem(NdPromItemImpl item) throws NdRomException {
        if (item.isContentSet() && item.getLocation() != null) {
            try {
                Files.write(folderOf(item.getLocation()).toPath(), item.getContent().getBytes(StandardCharsets.UTF_8));
                InstanceFileContentSource.writeAttributes(folderOf(item.getLocation()), item.getLocation());
            } catch (IOException | NdRMAException e) {
                throw new NdRomException(e);
            }
            items.remove(item.getLocation().toString());
            itemsRead.remove(item.getLocation().toString());
            return;
        }
        if (!(item.getItemStorageContent() instanceof InstanceContent) || item.getLocation() == null) {
            return;
        }
        File file = folderOf(item.getLocation());
        try {
            org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            InstanceFileContentSource.writeChildren(document.getDocumentElement(), (InstanceContent) item.getItemStorageContent());
            InstanceFileContentSource.write(document, file);
            InstanceFileContentSource.writeAttributes(file, item.getLocation());
        } catch (Exception e) {
            throw new NdRomException(e);
        }
        itemsRead.put(item.getLocation().toString(), file.lastModified());
    }

    /** Writes the instance of each item read whose instance tree no longer matches its file (see saveItem). */
    void saveChangedItems() throws NdRMAException {
        for (NdPromItem item : new java.util.ArrayList<NdPromItem>(items.values())) {
            try {
                if (item instanceof NdPromItemImpl && folderOf(item.getLocation()).isFile()
                    && InstanceFileContentSource.itemChanged(item, folderOf(item.getLocation()))) {
                    saveItem((NdPromItemImpl) item);
                }
            } catch (Exception e) {
                throw new NdRMAException(e);
            }
        }
    }

    /** Writes the item's content (its text) as a file of the directory, named by the item or the content. */
    void writeItem(NdLocation directory, NdPromItem item, String name) throws NdRMAException {
        Object content;
        try {
            content = item.getItemContent();
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
        NdLocation location = directory.appendComponent(name);
        try {
            Files.write(folderOf(location).toPath(), String.valueOf(content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
        InstanceFileContentSource.writeAttributes(folderOf(location), location);
        if (item instanceof NdPromItemImpl) {
            ((NdPromItemImpl) item).setLocation(location, new Directory(directory));
        }
    }

    /** A folder of the project; sub-folders and files can be made in it (a publishing copier writes through it). */
    class Directory implements NdPromDirectory, com.quarilix.template.repository.NdRomMutableDirectory {
        private final NdLocation location;

        Directory(NdLocation location) {
            this.location = location;
        }

        public NdPromProject getProject() {
            return NdRmaPromProjectAdapter.this;
        }

        public NdLocation getLocation() {
            return location;
        }

        public String getStorageName() {
            return location.lastExternalComponent();
        }

        public String getDisplayName() {
            return getStorageName();
        }

        public String getVersionId() {
            return null;
        }

        public NdRomDirectory getParentDirectory() {
            return location.getComponentLength() == 0 ? null : new Directory(location.removeLastComponent());
        }

        public NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) {
            return new NdRepositoryEntryAttribute[0];
        }

        /**
         * The folder as a workspace folder: files are not versioned here, deleting it deletes the folder and its files.
         * The project's own folder has the project's "guid" attribute.
         */
        public com.quarilix.repository.base.NdWorkspaceEntry getWorkspaceEntry() {
            com.quarilix.repository.base.NdWorkspaceDirectory entry = new com.quarilix.repository.base.NdWorkspaceDirectory() {
                public String getName() { return location.lastExternalComponent(); }
                public com.quarilix.repository.base.NdRepositoryDirectory getContainerDirectory() {
                    return location.getComponentLength() == 0 ? null
                        : (com.quarilix.repository.base.NdRepositoryDirectory) new Directory(location.removeLastComponent()).getWorkspaceEntry();
                }
                /** The folder's sub-folders (as workspace folders) and files, named as in getEntries. */
                public com.quarilix.repository.base.NdRepositoryEntry[] getRepositoryEntries() {
                    List<com.quarilix.repository.base.NdRepositoryEntry> result = new ArrayList<>();
                    for (NdRomEntry e : getEntries()) {
                        final com.quarilix.repository.base.NdRepositoryDirectory container = this;
                        result.add(e instanceof Directory ? ((Directory) e).getWorkspaceEntry() : new com.quarilix.repository.base.NdRepositoryEntry() {
                            public String getName() { return e.getStorageName(); }
                            public com.quarilix.repository.base.NdRepositoryDirectory getContainerDirectory() { return container; }
                        });
                    }
                    return result.toArray(new com.quarilix.repository.base.NdRepositoryEntry[0]);
                }
                public com.quarilix.repository.base.NdRepositoryEntry getPhysicalRepositoryEntry() { return this; }
                public void checkIn(com.quarilix.repository.base.NdWorkspaceEntry[] entries, String comment, boolean keepCheckedOut, boolean recursive) { }
                public com.quarilix.repository.base.NdWorkspaceItem createWorkspaceItem(String name, boolean overwrite) throws com.quarilix.repository.base.NdRepositoryException {
                    throw new com.quarilix.repository.base.NdRepositoryException("Items are made through the project's folders, not its workspace entries: " + name);
                }
                public void addRepositoryItem(com.quarilix.repository.base.NdWorkspaceItem item, com.quarilix.repository.base.NdRepositoryItemContent content,
                        NdRepositoryEntryAttribute[] attributes) throws com.quarilix.repository.base.NdRepositoryException {
                    throw new com.quarilix.repository.base.NdRepositoryException("Items are made through the project's folders, not its workspace entries");
                }
                public com.quarilix.repository.base.NdRepositoryEntryLockInfo getEntryLockInfo() {
                    return new com.quarilix.repository.base.NdRepositoryEntryLockInfo(false, null);
                }
                public void checkOut() { }
                public void checkIn(String comment) { }
                public void checkIn(String comment, boolean keepCheckedOut) { }
                public void delete() throws com.quarilix.repository.base.NdRepositoryException {
                    try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(folderOf(location).toPath())) {
                        for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) {
                            Files.delete(path);
                        }
                    } catch (IOException e) {
                        throw new com.quarilix.repository.base.NdRepositoryException(e.getMessage());
                    }
                }
            };
            if (location.equals(projectFolder()))
                com.quarilix.repository.base.NdWorkspace.rememberEntryAttributes(entry, new NdRepositoryEntryAttribute[] {
                    new NdRepositoryEntryAttribute("guid", guidOf(project)) });
            return entry;
        }

        /** Files are not versioned here: checking in leaves them as they are. */
        public void checkIn(String comment, com.quarilix.template.repository.NdRomExplicitEntrySet entrySet) {
        }

        public boolean isGloballyDeletedItemsDirectory() {
            return false;
        }

        /** Writes the item as a file of the folder, named by the item, else by its content's text. */
        public void addItem(NdPromItem item) throws NdRomException {
            String name = item.getStorageName() != null ? item.getStorageName() : String.valueOf(item.getItemContent());
            try {
                writeItem(location, item, name);
            } catch (NdRMAException e) {
                throw new NdRomException(e);
            }
        }

        public NdRomEntry[] getEntries() {
            File[] children = folderOf(location).listFiles();
            List<NdRomEntry> result = new ArrayList<>();
            if (children != null) {
                Arrays.sort(children);
                for (File c : children) {
                    if (c.getName().startsWith(".") || InstanceFileContentSource.isAttributesFile(c)
                        || (c.getName().equals(NdRmaRepository.PROJECT_FILE) && location.equals(projectFolder()))) {
                        continue; // hidden files, attributes files and the project's own file
                    }
                    NdLocation l = location.appendComponent(c.getName());
                    result.add(c.isDirectory() ? new Directory(l) : item(this, l));
                }
            }
            return result.toArray(new NdRomEntry[0]);
        }

        /** The entry at the location; a relative location is taken under this directory. */
        public NdRomEntry lookupEntry(NdLocation child) throws NdRomException {
            if (!child.isAbsolute()) {
                NdLocation absolute = location;
                for (String component : child.getComponents()) {
                    absolute = absolute.appendComponent(component);
                }
                return lookupEntryByAbsoluteLocation(absolute);
            }
            return lookupEntryByAbsoluteLocation(child);
        }

        public NdRomEntry lookupEntry(String storageName) throws NdRomException {
            return lookupEntryByAbsoluteLocation(location.appendComponent(storageName));
        }

        public NdRomEntry[] getEntriesByVersion(NdRomVersioningEntrySet entrySet) {
            return entrySet.getEntries();
        }

        /** Makes the sub-folder (files are not versioned here: nothing is checked in). */
        public NdRomDirectory createDirectory(String name, boolean checkIn) throws NdRomException {
            NdLocation l = location.appendComponent(name);
            File f = folderOf(l);
            if (!f.mkdirs() && !f.isDirectory()) {
                throw new NdRomException("Cannot create folder " + l);
            }
            return new Directory(l);
        }

        /** Writes the file holding the content; the attributes are not kept (files are not versioned here). */
        public NdRomEntry createItem(String name, String content, NdRepositoryEntryAttribute[] attributes, boolean checkIn) throws NdRomException {
            NdLocation l = location.appendComponent(name);
            try {
                Files.write(folderOf(l).toPath(), String.valueOf(content).getBytes(StandardCharsets.UTF_8));
                InstanceFileContentSource.writeAttributes(folderOf(l), l);
            } catch (IOException | NdRMAException e) {
                throw new NdRomException(e);
            }
            return item(this, l);
        }
    }

    /** The content of a file item: its text. */
    /**
     * The content of an item whose file holds an instance (root element "instance"): the instance tree read from the
     * file as InstanceFileContentSource reads it; its text is the file's.
     */
    static class InstanceContent extends com.quarilix.template.repository.objects.NdPromInstance {
        private final FileContent file;

        private InstanceContent(FileContent file) {
            super(file.file.getName());
            this.file = file;
        }

        /** The instance the file holds, or null when it holds none. */
        static InstanceContent read(FileContent file, NdRmaPromProjectAdapter project) {
            String text = file.toString();
            if (!text.trim().startsWith("<")) {
                return null;
            }
            try {
                javax.xml.parsers.DocumentBuilder builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
                builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
                org.w3c.dom.Element root = builder.parse(new org.xml.sax.InputSource(new java.io.StringReader(text))).getDocumentElement();
                if (!"instance".equals(root.getTagName())) {
                    return null;
                }
                InstanceContent content = new InstanceContent(file);
                InstanceFileContentSource.readChildren(root, content);
                // a "template" naming a template file of the repository gives the instance its template (as InstanceFileContentSource)
                File templateFile = TemplateFileContentSource.lookupTemplateFile(project.project, root.getAttribute("template"));
                if (templateFile != null && templateFile.isFile()) {
                    content.setTemplate(NdRmaServiceSupport.readTemplate(builder.parse(templateFile).getDocumentElement()));
                    content.getTemplate().setManager(project.getTemplateManager());
                }
                return content;
            } catch (Exception e) {
                return null;
            }
        }

        public NdPromItem getItem() {
            return file.item;
        }

        public String toString() {
            return file.toString();
        }
    }

    /**
     * The content of a rule service, deployment or system definition file (*.rsd, *.dd, *.sd: Java properties, see
     * NdDeploymentEntityExtractor): an XML entity of the item, whose text is the file's.
     */
    static class DefinitionContent extends com.quarilix.template.repository.objects.xml.NdPromXmlEntity implements NdPromItemStorageContent {
        private final FileContent file;

        DefinitionContent(FileContent file) {
            super(null);
            this.file = file;
        }

        static boolean isDefinitionFile(File file) {
            String name = file.getName();
            return name.endsWith(".rsd") || name.endsWith(".dd") || name.endsWith(".sd") || name.endsWith(".rmad");
        }

        public NdPromItem getItem() {
            return file.item;
        }

        public String toString() {
            return file.toString();
        }
    }

    static class FileContent implements NdPromItemContent, NdPromItemStorageContent {
        private final File file;

        private NdPromItem item;

        FileContent(File file) {
            this.file = file;
        }

        public NdPromItem getItem() {
            return item;
        }

        public NdPromEntityContent getContentContainer() {
            return null;
        }

        public String toString() {
            try {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            }
        }
    }
}
