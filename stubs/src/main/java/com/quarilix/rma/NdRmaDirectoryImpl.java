/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaDirectoryImpl, which is not available to this build.
 * A plain stand-in: a directory of a project is the project's folder or a folder below it; its entries are the
 * folder's sub-folders and files (the project's own file aside).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.quarilix.repository.naming.NdLocation;

public class NdRmaDirectoryImpl extends NdRmaDirectoryAdapter implements NdRmaDirectory {

    private final NdRmaProjectImpl project;
    private final NdLocation location;

    NdRmaDirectoryImpl(NdRmaProjectImpl project, NdLocation location) {
        this.project = project;
        this.location = location;
    }

    private File folder() {
        return project.getRepository().folderOf(location);
    }

    public NdLocation getLocation() {
        return location;
    }

    public String getDisplayName() {
        String[] c = location.getComponents();
        return c.length == 0 ? "" : c[c.length - 1];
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
        return project;
    }

    public NdRmaDirectory getParentDirectory() {
        NdLocation parent = location.removeLastComponent();
        return location.equals(NdRmaRepository.folderLocationOf(project.getLocation())) ? null : new NdRmaDirectoryImpl(project, parent);
    }

    public NdRmaEntryVersioningInfo getVersioningInfo() {
        return null;
    }

    /** In a versioned repository, the operations on every file below the folder (see NdRmaRepository); none otherwise. */
    public NdRmaEntryVersioningOperations getVersioningOperations() {
        return project.getRepository().isVersionControlled() ? project.getRepository().versioningOperations(this, folder()) : null;
    }

    public NdRmaEntry[] getEntries() throws NdRMAException {
        List<NdRmaEntry> result = new ArrayList<NdRmaEntry>();
        File[] children = folder().listFiles();
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                if (InstanceFileContentSource.isAttributesFile(child))
                    continue;
                if (child.getName().equals(NdRmaRepository.PROJECT_FILE) && location.equals(NdRmaRepository.folderLocationOf(project.getLocation())))
                    continue; // the project's own file
                NdLocation childLocation = location.appendComponent(child.getName());
                result.add(child.isDirectory() ? new NdRmaDirectoryImpl(project, childLocation)
                        : QueryInstanceFileContentSource.isQueryFile(child) ? new QueryInstanceFileContentSource(project, this, child)
                        : ComparisonQueryInstanceFileContentSource.isComparisonQueryFile(child) ? new ComparisonQueryInstanceFileContentSource(project, this, child)
                        : BusinessTermSetInstanceFileContentSource.isBusinessTermSetFile(child) ? new BusinessTermSetInstanceFileContentSource(project, this, child)
                        : TemplateFileContentSource.isTemplateFile(child) ? new TemplateFileContentSource(project, this, child)
                        : new InstanceFileContentSource(project, this, child));
            }
        }
        return result.toArray(new NdRmaEntry[0]);
    }

    public boolean hasEntries() throws NdRMAException {
        String[] names = folder().list();
        return names != null && names.length > 0;
    }

    public void resetEntries() {
    }

    public NdRmaDirectory createDirectory(String name) throws NdRMAException {
        NdLocation dirLocation = location.appendComponent(name);
        File dir = project.getRepository().folderOf(dirLocation);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new NdRMAException("Cannot create " + dirLocation);
        }
        return new NdRmaDirectoryImpl(project, dirLocation);
    }

    public void deleteEntry(NdRmaEntry entry) throws NdRMAException {
        NdRmaRepository.deleteTree(project.getRepository().folderOf(entry.getLocation()));
        new File(project.getRepository().folderOf(entry.getLocation()).getPath() + InstanceFileContentSource.ATTRIBUTES_SUFFIX).delete();
    }

    public NdRmaEntry transferEntry(NdRmaEntry entry, NdRmaDirectory target) throws NdRMAException {
        File from = project.getRepository().folderOf(entry.getLocation());
        String[] c = entry.getLocation().getComponents();
        File to = project.getRepository().folderOf(target.getLocation().appendComponent(c[c.length - 1]));
        if (!from.renameTo(to)) {
            throw new NdRMAException("Cannot move " + entry.getLocation() + " to " + target.getLocation());
        }
        if (new File(from.getPath() + InstanceFileContentSource.ATTRIBUTES_SUFFIX).renameTo(new File(to.getPath() + InstanceFileContentSource.ATTRIBUTES_SUFFIX)))
            InstanceFileContentSource.writeAttributes(to, target.getLocation().appendComponent(c[c.length - 1]));
        return project.lookupEntryByLocation(target.getLocation().appendComponent(c[c.length - 1]));
    }
}
