/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomVersioningEntrySet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomVersioningEntrySet {

    private final NdRomDirectory directory;

    private final boolean recursive;

    private final NdRomEntry[] entries;

    private final String[] versionIds;

    public NdRomVersioningEntrySet(NdRomDirectory directory, boolean recursive, NdRomEntry[] entries, String[] versionIds) {
        this.directory = directory;
        this.recursive = recursive;
        this.entries = entries;
        this.versionIds = versionIds;
    }

    public NdRomEntry[] getEntries() {
        return entries;
    }

    public String[] getVersionIds() {
        return versionIds;
    }
}
