/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryEntry, which is not available to this build.
 * It holds only the members that this project calls: an entry (item or directory) of a repository.
 */
package com.quarilix.repository.base;

public interface NdRepositoryEntry {
    String getName();

    /** The directory holding this entry; null for the root. */
    NdRepositoryDirectory getContainerDirectory();
}
