/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectImpl, which is not available to this build.
 * A plain stand-in: a project kept in a folder of the repository (see NdRmaRepository); its name, description,
 * sub-project locations and entry attributes are kept in the folder's "project.properties" (the project's location), its
 * directory is the folder.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

public class NdRmaProjectImpl implements NdRmaProject, NdRmaSubProject, NdRmaInternalProject, NdRmaCompilableProject,
        NdRmaProjectAccess, NdRmaPromProjectHolder, RmaProjectImpl, NdTemplateProject, RmaProject, RmaProjectAdapter,
        PromBackedRmaProject, NdRmaProjectHandle, NdPromProjectHolder, NdRmaProjectConnection, NdPromRmaProject,
        NdRmaPromProjectConnection, NdRmaProjectAdapter, NdRmaRomBackedProject, NdPromProjectProvider {

    private final NdRmaRepository repository;
    private final NdLocation location;
    private final File folder;
    private final Properties properties = new Properties();
    private final EntryFilterManager entryFilterManager = new NdRmaEntryFilterManagerImpl();
    private boolean modified;

    NdRmaProjectImpl(NdRmaRepository repository, NdLocation location) throws NdRMAException {
        this.repository = repository;
        this.location = NdRmaRepository.folderLocationOf(location);
        this.folder = repository.folderOf(location);
        load();
    }

    private void load() throws NdRMAException {
        properties.clear();
        try (InputStream is = new FileInputStream(new File(folder, NdRmaRepository.PROJECT_FILE))) {
            properties.load(is);
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
        modified = false;
    }

    File getFolder() {
        return folder;
    }

    /** An entry attribute of the project, kept in its "project.properties" as "attribute.<id>"; null when unset. */
    String getEntryAttribute(String id) {
        return properties.getProperty("attribute." + id);
    }

    /** Keeps the entry attribute in the project's "project.properties" (written at once). */
    void setEntryAttribute(String id, String value) throws NdRMAException {
        properties.setProperty("attribute." + id, value == null ? "" : value);
        save();
    }

    public NdRmaRepository getRepository() {
        return repository;
    }

    /** The project's file in its folder (see NdRmaRepository.folderLocationOf). */
    public NdLocation getLocation() {
        return location.appendComponent(NdRmaRepository.PROJECT_FILE);
    }

    public String getDisplayName() {
        String[] c = location.getComponents();
        return properties.getProperty("displayName", c.length == 0 ? "" : c[c.length - 1]);
    }

    public void setDisplayName(String displayName) {
        properties.setProperty("displayName", displayName);
        modified = true;
    }

    public String getDescription() {
        return properties.getProperty("description", "");
    }

    /** No description (null) is kept as none. */
    public void setDescription(String description) {
        if (description == null)
            properties.remove("description");
        else
            properties.setProperty("description", description);
        modified = true;
    }

    public String[] getDisplayPath() {
        return location.getComponents();
    }

    public int getType() {
        return 0;
    }

    public int getSubType() {
        return 0;
    }

    public int getContentType() {
        return 0;
    }

    public NdRmaProject getProject() {
        return this;
    }

    public NdRmaDirectory getParentDirectory() {
        return null;
    }

    /**
     * In a versioned repository, the versioning of the project's "project.properties"; without version control no
     * one holds the project's lock, and it has no recorded versions.
     */
    public NdRmaEntryVersioningInfo getVersioningInfo() {
        if (repository.isVersionControlled()) {
            return repository.versioningInfo(new File(folder, NdRmaRepository.PROJECT_FILE), location);
        }
        return new NdRmaEntryVersioningInfo() {
            public com.quarilix.repository.base.NdRepositoryEntryLockInfo getVersioningLockInfo() {
                return new com.quarilix.repository.base.NdRepositoryEntryLockInfo(false, null);
            }

            public com.quarilix.repository.base.NdRepositoryVersionResultSet getVersioningStatusInfo() {
                return null;
            }
        };
    }

    public NdRmaProjectVersioningOperations getVersioningOperations() {
        return new NdRmaVersioningOperationsImpl(this);
    }

    public Date getLastModifiedDate() {
        return new Date(new File(folder, NdRmaRepository.PROJECT_FILE).lastModified());
    }

    public NdRmaEntry getOriginalTipEntry() {
        return this;
    }

    /** A project of a versioned repository is a version once its "project.properties" has been checked in. */
    public boolean isFileVersion() {
        return repository.isVersionControlled() && repository.latestVersion(new File(folder, NdRmaRepository.PROJECT_FILE)) > 0;
    }

    public String getSubInstancePath() {
        return null;
    }

    public String getSubInstanceIdePath() {
        return null;
    }

    public NdRmaInstanceFile getRootInstanceFile() {
        return null;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    /** Writes the project's properties, and the items of its object model whose instance was edited (see NdRmaPromProjectAdapter). */
    public void save() throws NdRMAException {
        try (OutputStream os = new FileOutputStream(new File(folder, NdRmaRepository.PROJECT_FILE))) {
            properties.store(os, null);
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
        modified = false;
        if (promProject instanceof NdRmaPromProjectAdapter) {
            ((NdRmaPromProjectAdapter) promProject).saveChangedItems();
        }
    }

    public void refresh() throws NdRMAException {
        load();
    }

    public void dispose() throws NdRMAException {
        systemEntries.clear();
    }

    public boolean isMultiProject() {
        return !subProjectLocations().isEmpty();
    }

    /** The stored locations of the sub-projects (whether or not they still exist). */
    List<String> subProjectLocations() {
        List<String> result = new ArrayList<String>();
        for (String s : properties.getProperty("subProjects", "").split(",")) {
            if (s.trim().length() > 0) {
                result.add(s.trim());
            }
        }
        return result;
    }

    public NdRmaSubProject[] getSubProjects() throws NdRMAException {
        List<NdRmaSubProject> result = new ArrayList<NdRmaSubProject>();
        for (String s : subProjectLocations()) {
            result.add(new NdRmaProjectImpl(repository, NdLocationFactory.createLocation(s)));
        }
        return result.toArray(new NdRmaSubProject[0]);
    }

    public NdRmaSubProject addSubProject(NdLocation subLocation) throws NdRMAException {
        subLocation = NdRmaRepository.folderLocationOf(subLocation).appendComponent(NdRmaRepository.PROJECT_FILE);
        if (!repository.isExistingProjectLocation(subLocation)) {
            throw new NdRMAException("No project at " + subLocation);
        }
        List<String> subs = subProjectLocations();
        if (!subs.contains(subLocation.toString())) {
            subs.add(subLocation.toString());
            properties.setProperty("subProjects", String.join(",", subs));
            save();
        }
        return new NdRmaProjectImpl(repository, subLocation);
    }

    public void removeSubProject(NdLocation subLocation) throws NdRMAException {
        List<String> subs = subProjectLocations();
        subs.remove(subLocation.toString());
        properties.setProperty("subProjects", String.join(",", subs));
        save();
    }

    public NdRmaEntry lookupEntryByLocation(NdLocation entryLocation) throws NdRMAException {
        if (entryLocation == null) {
            return null;
        }
        if (entryLocation.equals(getLocation())) {
            return this;
        }
        File f = repository.folderOf(entryLocation);
        // the function instances of a project lie beside it, in the project's folder
        boolean besideProject = entryLocation.removeLastComponent().equals(location.removeLastComponent());
        // every project sees the repository's system folder; its entries are kept while the project is open
        boolean system = com.quarilix.template.repository.NdRomConstants.SYSTEM_FOLDER_LOCATION.contains(entryLocation);
        if (!(location.contains(entryLocation) || besideProject || system) || !f.exists()) {
            return null;
        }
        if (system && systemEntries.containsKey(entryLocation.toString())) {
            return systemEntries.get(entryLocation.toString());
        }
        NdRmaEntry entry = entryOf(entryLocation, f);
        if (system) {
            systemEntries.put(entryLocation.toString(), entry);
        }
        return entry;
    }

    /** The entries of the repository's system folder looked up in this project (see lookupEntryByLocation). */
    private final java.util.Map<String, NdRmaEntry> systemEntries = new java.util.HashMap<String, NdRmaEntry>();

    private NdRmaEntry entryOf(NdLocation entryLocation, File f) {
        NdRmaDirectoryImpl parent = new NdRmaDirectoryImpl(this, entryLocation.removeLastComponent());
        return f.isDirectory() ? new NdRmaDirectoryImpl(this, entryLocation)
            : QueryInstanceFileContentSource.isQueryFile(f) ? new QueryInstanceFileContentSource(this, parent, f)
            : ComparisonQueryInstanceFileContentSource.isComparisonQueryFile(f) ? new ComparisonQueryInstanceFileContentSource(this, parent, f)
            : BusinessTermSetInstanceFileContentSource.isBusinessTermSetFile(f) ? new BusinessTermSetInstanceFileContentSource(this, parent, f)
            : TemplateFileContentSource.isTemplateFile(f) ? new TemplateFileContentSource(this, parent, f)
            : new InstanceFileContentSource(this, parent, f);
    }

    /** The project's folder, the directory holding the project's file. */
    public NdRmaDirectory[] getDirectories(boolean includeSystemDirectories) throws NdRMAException {
        return new NdRmaDirectory[] { new NdRmaDirectoryImpl(this, location) };
    }

    public NdRmaDirectory addDirectory(String name) throws NdRMAException {
        NdLocation dirLocation = location.appendComponent(name);
        File dir = repository.folderOf(dirLocation);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new NdRMAException("Cannot create " + dirLocation);
        }
        return new NdRmaDirectoryImpl(this, dirLocation);
    }

    /** The project keeps no rule instances, so none has the given sub-type. */
    public NdRmaInstance[] getInstancesBySubType(boolean includeSubProjects, int subType) throws NdRMAException {
        return new NdRmaInstance[0];
    }

    /** The filter instances: the project's files whose XML root element is named "filter". */
    public NdRmaInstance[] getFilterInstances(boolean includeSubProjects) throws NdRMAException {
        List<NdRmaInstance> found = new ArrayList<NdRmaInstance>();
        collectInstances("filter", includeSubProjects, found);
        return found.toArray(new NdRmaInstance[0]);
    }

    /** The business term sets: the project's files whose XML root element is named "businessTermSet". */
    public NdRmaBusinessTermSetInstance[] getBusinessTermSetInstances(boolean includeSubProjects) throws NdRMAException {
        List<NdRmaInstance> found = new ArrayList<NdRmaInstance>();
        collectInstances("businessTermSet", includeSubProjects, found);
        return found.toArray(new NdRmaBusinessTermSetInstance[0]);
    }

    /** Adds the instances of the files (of the sub-projects too, if asked) whose XML root element has the name. */
    private void collectInstances(String rootName, boolean includeSubProjects, List<NdRmaInstance> found) throws NdRMAException {
        java.util.Deque<NdRmaEntry> pending = new java.util.ArrayDeque<NdRmaEntry>(java.util.Arrays.asList(getDirectories(false)));
        while (!pending.isEmpty()) {
            NdRmaEntry entry = pending.pop();
            if (entry instanceof NdRmaDirectory) {
                pending.addAll(java.util.Arrays.asList(((NdRmaDirectory) entry).getEntries()));
            } else if (entry instanceof InstanceFileContentSource && rootName.equals(rootElementName(repository.folderOf(entry.getLocation())))) {
                found.add(((InstanceFileContentSource) entry).getInstance());
            }
        }
        if (includeSubProjects) {
            for (NdRmaSubProject sub : getSubProjects()) {
                ((NdRmaProjectImpl) sub).collectInstances(rootName, false, found);
            }
        }
    }

    /** The name of the XML root element of the file, or null when it holds no XML. */
    static String rootElementName(File file) {
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(<\\?[^>]*\\?>\\s*)?(<!--.*?-->\\s*)*<([\\w.:-]+)",
                java.util.regex.Pattern.DOTALL).matcher(text);
            return m.find() ? m.group(3) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The BOM files of the project (see NdRmaBomImpl), found in all its folders, then those of its sub-projects. */
    public NdRmaBom[] getBoms() throws NdRMAException {
        List<NdRmaBom> boms = new ArrayList<NdRmaBom>();
        collectBoms(location, boms);
        // a project in a folder of its own also has the BOM files beside it there (the default Java BOM) and the BOMs
        // of the folders beside it there (the common project's BTL)
        NdLocation projectFolder = location.removeLastComponent();
        File[] beside = projectFolder.getComponentLength() == 0 ? null : repository.folderOf(projectFolder).listFiles();
        if (beside != null) {
            java.util.Arrays.sort(beside);
            for (File c : beside) {
                if (c.isFile() && NdRmaBomImpl.isBomFileName(c.getName())) {
                    boms.add(new NdRmaBomImpl(new InstanceFileContentSource(this, new NdRmaDirectoryImpl(this, projectFolder), c), c));
                } else if (c.isDirectory() && !c.equals(folder) && !c.getName().startsWith(".")
                    && !new File(c, NdRmaRepository.PROJECT_FILE).exists()) {
                    collectBoms(projectFolder.appendComponent(c.getName()), boms);
                }
            }
        }
        for (NdRmaSubProject sub : getSubProjects()) {
            boms.addAll(java.util.Arrays.asList(((NdRmaProjectImpl) sub).getBoms()));
        }
        return boms.toArray(new NdRmaBom[0]);
    }

    private void collectBoms(NdLocation dirLocation, List<NdRmaBom> boms) throws NdRMAException {
        File[] children = repository.folderOf(dirLocation).listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File c : children) {
            NdLocation l = dirLocation.appendComponent(c.getName());
            if (c.isDirectory() && !c.getName().startsWith(".")) {
                collectBoms(l, boms);
            } else if (NdRmaBomImpl.isBomFileName(c.getName())) {
                NdRmaDirectory parent = dirLocation.equals(location) ? null : new NdRmaDirectoryImpl(this, dirLocation);
                boms.add(new NdRmaBomImpl(new InstanceFileContentSource(this, parent, c), c));
            }
        }
    }

    /** The BOMs of a type: "XML BOM" or "Java BOM". */
    public NdRmaBom[] getBoms(String bomType) throws NdRMAException {
        List<NdRmaBom> boms = new ArrayList<NdRmaBom>();
        for (NdRmaBom b : getBoms()) {
            NdRmaBomImpl bom = (NdRmaBomImpl) b;
            if (("XML BOM".equals(bomType) && bom.isXmlBom()) || ("Java BOM".equals(bomType) && bom.isJavaBom())) {
                boms.add(bom);
            }
        }
        return boms.toArray(new NdRmaBom[0]);
    }

    public void updateProjectClasspath(String[] classpath) throws NdRMAException {
        properties.setProperty("classpath", String.join(File.pathSeparator, classpath));
        save();
    }

    public EntryFilterManager getEntryFilterManager() {
        return entryFilterManager;
    }
    private NdPromProject promProject;

    /** The project object model view of this project folder (see NdRmaPromProjectAdapter). */
    public NdPromProject getPromProject() {
        if (promProject == null) {
            promProject = new NdRmaPromProjectAdapter(this);
        }
        return promProject;
    }

    /** The environment the project's templates are worked in: its template project. */
    @Override
    public NdPromProject getTemplateEnvironment() {
        return getPromProject();
    }

    /** The context the project's templates are worked in: its template project. */
    public NdPromProject getProjectContext() {
        return getPromProject();
    }

    /** Re-reads the project from its folder. */
    public void refreshProject() throws NdRMAException {
        refresh();
    }

    /** The project's rule object model: its object model view (see getPromProject). */
    public com.quarilix.template.repository.NdPromProject getInternalPromProject() {
        return getPromProject();
    }

    private final List<NdRMAException> compilationErrors = new ArrayList<NdRMAException>();

    /**
     * Compiles the project: the extractor reads every item's content (the default extractor when none is
     * given); an item that cannot be read is a compilation error.
     */
    public void compile(com.quarilix.template.repository.deploy.NdPromEntityContentExtractor extractor, boolean warnOnDiscrepancies)
            throws NdRMAException {
        compilationErrors.clear();
        try {
            (extractor != null ? extractor : new com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor(
                    (com.quarilix.template.repository.util.NdRomSchemaSupport) null)).extract(getPromProject());
        } catch (com.quarilix.template.repository.NdRomException e) {
            NdRMAException error = new NdRMAException(e);
            compilationErrors.add(error);
            throw error;
        }
    }

    public NdRMAException[] getCompilationErrors() {
        return compilationErrors.toArray(new NdRMAException[0]);
    }

    public NdRMAException[] getCompilationWarnings() {
        return new NdRMAException[0];
    }

    public com.quarilix.template.repository.NdPromRulesProject getPromRulesProject() {
        return (com.quarilix.template.repository.NdPromRulesProject) getPromProject();
    }

    /** The project's connection to its object model: its project object model view. */
    public NdPromProject getRomConnection() {
        return getPromProject();
    }

    /** The rules project of the object model view. */
    public com.quarilix.template.repository.NdPromRulesProject getRulesProject() {
        return getPromRulesProject();
    }

    /** The project's object model project (see getPromProject). */
    public NdRmaPromProjectAdapter getRomProject() {
        return (NdRmaPromProjectAdapter) getPromProject();
    }

    /** The project's definition: its object model project, which gives the sub-project locations. */
    public NdPromProject getProjectDefinition() {
        return getPromProject();
    }

    /** The project's template support: its object model project (see getPromProject). */
    public NdPromProject getTemplateSupport() {
        return getPromProject();
    }

    /** The holder of the repository the project was loaded from: no load errors are kept here. */
    public NdRmaProjectHandle.RomRepositoryHolder getRomRepositoryHolder() {
        return () -> new com.quarilix.template.repository.NdRomException[0];
    }
}
