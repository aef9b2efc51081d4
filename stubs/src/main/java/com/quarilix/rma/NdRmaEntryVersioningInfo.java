/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEntryVersioningInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;

public interface NdRmaEntryVersioningInfo {

    NdRepositoryEntryLockInfo getVersioningLockInfo();

    NdRepositoryVersionResultSet getVersioningStatusInfo();

    /** The recorded versions of the entry; an entry of an unversioned repository has none. */
    default com.quarilix.repository.base.NdRepositoryVersionHistory[] getVersioningHistory() throws NdRMAException {
        return new com.quarilix.repository.base.NdRepositoryVersionHistory[0];
    }

    default void refreshHistory() {
    }
}
