/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromItemExtractor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

/** Picks the items of a project that are deployed. */
public interface NdPromItemExtractor {

    com.quarilix.template.repository.NdPromItem[] extract(com.quarilix.template.repository.NdPromProject project)
        throws com.quarilix.template.repository.NdRomException;
}
