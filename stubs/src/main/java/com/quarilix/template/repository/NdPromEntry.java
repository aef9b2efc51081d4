/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromEntry, which is not available to this build.
 * Plain stand-in: an entry of a project's object model (PROM).
 */
package com.quarilix.template.repository;

public interface NdPromEntry extends NdRomEntry {

    NdPromProject getProject();
}
