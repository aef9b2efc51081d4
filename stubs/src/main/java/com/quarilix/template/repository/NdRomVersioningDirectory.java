/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomVersioningDirectory, which is not available to this build.
 * It holds only the members that this project calls: a directory of a versioned repository.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;

public interface NdRomVersioningDirectory extends NdRomDirectory {
    void update(NdRomImplicitEntrySet entrySet) throws NdRomException;

    void update(NdLocation location, boolean recursive) throws NdRomException;

    void checkIn(String comment, NdRomExplicitEntrySet entrySet) throws NdRomException;

    void delete(NdRomExplicitEntrySet entrySet) throws NdRomException;
}
