/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomMutableDirectory, which is not available to this build.
 * Plain stand-in: a directory that can be changed.
 */
package com.quarilix.template.repository;

public interface NdRomMutableDirectory extends NdRomDirectory {
}
