/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomMutableDirectory, which is not available to this build.
 * Plain stand-in: a directory that can be changed.
 */
package com.quarilix.template.repository;

public interface NdRomMutableDirectory extends NdRomDirectory {

    /** Creates a sub-folder of that name. */
    NdRomDirectory createDirectory(String name, boolean checkIn) throws NdRomException;

    /** Creates an item of that name holding the content and attributes. */
    NdRomEntry createItem(String name, String content, com.quarilix.repository.base.NdRepositoryEntryAttribute[] attributes, boolean checkIn) throws NdRomException;
}
