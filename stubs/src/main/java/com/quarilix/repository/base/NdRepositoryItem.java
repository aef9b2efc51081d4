/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryItem, which is not available to this build.
 * It holds only the members that this project calls: an item (file) of a repository.
 */
package com.quarilix.repository.base;

public interface NdRepositoryItem extends NdRepositoryEntry {
}
