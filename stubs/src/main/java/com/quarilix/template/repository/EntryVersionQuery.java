/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.EntryVersionQuery, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
public class EntryVersionQuery extends NdRomVersioningEntrySet {

    public EntryVersionQuery(NdRomDirectory directory, NdRomEntry[] entries, NdLocation location, String versionId, boolean recursive) {
        super(directory, recursive, entries, new String[] {versionId});
    }
}
