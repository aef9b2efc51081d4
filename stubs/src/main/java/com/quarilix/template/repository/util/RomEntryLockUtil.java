/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.util.RomEntryLockUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.util;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
public class RomEntryLockUtil {

    /** The version state of an item: its current version, unchanged locally. */
    public static NdRepositoryVersionResultSet getVersionResultSet(NdPromItem item) throws NdRomException {
        String version = item.getVersionId();
        return new NdRepositoryVersionResultSet(version, version, null, 0, item.isLogicallyDeleted());
    }

    public static NdRomEntry[] getEntries(NdPromDirectory directory, boolean includeDeleted) throws NdRomException {
        return directory.getEntries();
    }

    /** No entry is locked in this stand-in's object model. */
    public static NdRepositoryEntryLockInfo getLockInfo(NdRomEntry entry) throws NdRomException {
        return new NdRepositoryEntryLockInfo(false, null);
    }
}
