/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryEntryLockInfo, which is not available to this build.
 * A plain stand-in: whether an entry is locked (checked out) and by whom.\n * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositoryEntryLockInfo {

    private final boolean locked;
    private final String lockOwner;

    public NdRepositoryEntryLockInfo(boolean locked, String lockOwner) {
        this.locked = locked;
        this.lockOwner = lockOwner;
    }

    public boolean isEntryLocked() {
        return locked;
    }

    private java.util.Date lockTime;

    /** 2 when the entry is locked (checked out), 0 otherwise. */
    public int getLockStatus() {
        return locked ? 2 : 0;
    }

    public String getUserId() {
        return lockOwner;
    }

    public java.util.Date getLockTime() {
        return lockTime;
    }
}
