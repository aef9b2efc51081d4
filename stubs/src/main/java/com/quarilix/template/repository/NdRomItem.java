/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomItem, which is not available to this build.
 * Plain stand-in: an item (a file) of the rule repository object model.
 */
package com.quarilix.template.repository;

public interface NdRomItem extends NdRomEntry {

    boolean isLogicallyDeleted();
}
