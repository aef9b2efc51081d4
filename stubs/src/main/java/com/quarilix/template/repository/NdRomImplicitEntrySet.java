/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomImplicitEntrySet, which is not available to this build.
 * Plain stand-in: all entries below a directory, for a versioning operation.
 */
package com.quarilix.template.repository;

public class NdRomImplicitEntrySet {
    private final NdRomDirectory directory;
    private final boolean includeDirectory;
    private final boolean recursive;

    public NdRomImplicitEntrySet(NdRomDirectory directory, boolean includeDirectory, boolean recursive) {
        this.directory = directory;
        this.includeDirectory = includeDirectory;
        this.recursive = recursive;
    }

    public NdRomDirectory getDirectory() { return directory; }
    public boolean isIncludeDirectory() { return includeDirectory; }
    public boolean isRecursive() { return recursive; }
}
