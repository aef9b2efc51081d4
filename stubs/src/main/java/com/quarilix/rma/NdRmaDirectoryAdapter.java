/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaDirectoryAdapter, which is not available to this build.
 * Plain stand-in: a project directory that items of the object model can be added to (written as files of the
 * directory's folder). Built over an object model directory it answers through the project's directory at that
 * location; NdRmaDirectoryImpl extends it.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;

public class NdRmaDirectoryAdapter implements NdRmaDirectory {

    private final NdPromDirectory promDirectory;

    private final NdRmaProject rmaProject;

    protected NdRmaDirectoryAdapter() {
        this(null, null);
    }

    public NdRmaDirectoryAdapter(NdPromDirectory promDirectory, NdRmaProject rmaProject) {
        this.promDirectory = promDirectory;
        this.rmaProject = rmaProject;
    }

    private NdRmaDirectory directory() {
        try {
            NdRmaEntry e = rmaProject.lookupEntryByLocation(promDirectory.getLocation());
            if (e instanceof NdRmaDirectory) {
                return (NdRmaDirectory) e;
            }
        } catch (NdRMAException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No directory at " + promDirectory.getLocation());
    }

    /** Adds the item as a file of this directory: named by its function name, else its storage name. */
    public void addItem(NdPromItem item) throws NdRMAException, NdRomException {
        String name = null;
        Object content = item.getItemContent();
        if (content instanceof NdPromSrlFunctional) {
            name = ((NdPromSrlFunctional) content).getName();
        }
        if (name == null) {
            name = item.getStorageName();
        }
        new NdRmaPromProjectAdapter(getProject()).writeItem(getLocation(), item, name);
    }

    /** The item is in the directory's folder once added: publishing leaves it there. */
    public void publishItem(NdPromItem item) throws NdRMAException {
    }

    public NdLocation getLocation() {
        return directory().getLocation();
    }

    public String getDisplayName() throws NdRMAException {
        return directory().getDisplayName();
    }

    public String[] getDisplayPath() {
        return directory().getDisplayPath();
    }

    public int getType() {
        return directory().getType();
    }

    public int getSubType() {
        return directory().getSubType();
    }

    public int getContentType() {
        return directory().getContentType();
    }

    public NdRmaProject getProject() {
        return rmaProject;
    }

    public NdRmaDirectory getParentDirectory() {
        return directory().getParentDirectory();
    }

    public NdRmaEntryVersioningInfo getVersioningInfo() {
        return directory().getVersioningInfo();
    }

    public NdRmaEntryVersioningOperations getVersioningOperations() {
        return directory().getVersioningOperations();
    }

    public NdRmaEntry[] getEntries() throws NdRMAException {
        return directory().getEntries();
    }

    public boolean hasEntries() throws NdRMAException {
        return directory().hasEntries();
    }

    public void resetEntries() {
        directory().resetEntries();
    }

    public NdRmaDirectory createDirectory(String name) throws NdRMAException {
        return directory().createDirectory(name);
    }

    public void deleteEntry(NdRmaEntry entry) throws NdRMAException {
        directory().deleteEntry(entry);
    }

    public NdRmaEntry transferEntry(NdRmaEntry entry, NdRmaDirectory target) throws NdRMAException {
        return directory().transferEntry(entry, target);
    }
}
