/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaQueryTemplate, which is not available to this build.
 * A query template. The repository stand-in holds no query templates, so no class of it
 * implements this.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaQueryTemplate extends NdRmaTemplate {

    /** A query instance of this template that is not stored in the repository. */
    NdRmaQueryInstance generateTransientQueryInstance(String name) throws NdRMAException;

    boolean isSearchQueryTemplate();

    boolean isTransient();

    int getType();

    int getSubType();

    int getContentType();
}
