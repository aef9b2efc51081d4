/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEditableFile, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaEditableFile extends NdRmaFile {

    NdRmaInstance getInstance();

    boolean isModified();

    void save() throws NdRMAException;

    void reloadContent() throws NdRMAException;

    /** Saves a copy of the file under the name in the directory, and gives back the copy. */
    NdRmaFile saveAs(NdRmaDirectory directory, String name) throws NdRMAException;

    /** Renames the entry's file. */
    default void rename(String newName) throws NdRMAException {
        java.io.File f = getProject().getRepository().folderOf(getLocation());
        if (!f.renameTo(new java.io.File(f.getParentFile(), newName))) {
            throw new NdRMAException("Cannot rename " + getLocation() + " to " + newName);
        }
    }
}
