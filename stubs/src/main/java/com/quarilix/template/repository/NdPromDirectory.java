/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromDirectory, which is not available to this build.
 * Plain stand-in: a directory of a project's object model.
 */
package com.quarilix.template.repository;

public interface NdPromDirectory extends NdPromEntry, NdRomDirectory {

    boolean isGloballyDeletedItemsDirectory();

    void checkIn(String comment, NdRomExplicitEntrySet entrySet) throws NdRomException;

    /** Places a new item (see NdPromProjectUtil.newItem) in the directory. */
    void addItem(NdPromItem item) throws NdRomException;
}
