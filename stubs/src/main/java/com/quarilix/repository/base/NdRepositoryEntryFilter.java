/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryEntryFilter, which is not available to this build.
 * It holds only the members that this project calls: which repository entries an operation takes.
 */
package com.quarilix.repository.base;

public interface NdRepositoryEntryFilter {
    boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException;
}
