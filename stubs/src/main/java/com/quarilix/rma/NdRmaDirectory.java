/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaDirectory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaDirectory extends NdRmaEntry {

    NdRmaEntry[] getEntries() throws NdRMAException;

    boolean hasEntries() throws NdRMAException;

    void resetEntries();

    NdRmaDirectory createDirectory(String name) throws NdRMAException;

    void deleteEntry(NdRmaEntry entry) throws NdRMAException;

    /** Moves the entry into the target directory and gives back the moved entry. */
    NdRmaEntry transferEntry(NdRmaEntry entry, NdRmaDirectory target) throws NdRMAException;

    /** Renames the directory's folder. */
    default void rename(String newName) throws NdRMAException {
        java.io.File f = getProject().getRepository().folderOf(getLocation());
        if (!f.renameTo(new java.io.File(f.getParentFile(), newName))) {
            throw new NdRMAException("Cannot rename " + getLocation() + " to " + newName);
        }
    }

    /** The entry of this directory with the display name; null when there is none. */
    default NdRmaEntry lookupEntryByDisplayName(String displayName) throws NdRMAException {
        for (NdRmaEntry e : getEntries()) {
            if (e.getDisplayName().equals(displayName)) {
                return e;
            }
        }
        return null;
    }
}
