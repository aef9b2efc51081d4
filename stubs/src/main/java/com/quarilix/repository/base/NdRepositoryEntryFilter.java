/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryEntryFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public interface NdRepositoryEntryFilter {
}
