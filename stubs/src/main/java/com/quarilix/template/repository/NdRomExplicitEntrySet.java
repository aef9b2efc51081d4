/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomExplicitEntrySet, which is not available to this build.
 * Plain stand-in: the entries of a directory named one by one, for a versioning operation.
 */
package com.quarilix.template.repository;

public class NdRomExplicitEntrySet {
    private final NdRomDirectory directory;
    private final boolean recursive;
    private final NdRomEntry[] entries;

    public NdRomExplicitEntrySet(NdRomDirectory directory, boolean recursive, NdRomEntry[] entries) {
        this.directory = directory;
        this.recursive = recursive;
        this.entries = entries == null ? new NdRomEntry[0] : entries.clone();
    }

    public NdRomDirectory getDirectory() { return directory; }
    public boolean isRecursive() { return recursive; }
    public NdRomEntry[] getEntries() { return entries.clone(); }
}
