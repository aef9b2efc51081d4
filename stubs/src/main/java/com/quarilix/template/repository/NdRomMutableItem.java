/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomMutableItem, which is not available to this build.
 * Plain stand-in: an item that can be changed and saved.
 */
package com.quarilix.template.repository;

public interface NdRomMutableItem extends NdRomItem {
}
