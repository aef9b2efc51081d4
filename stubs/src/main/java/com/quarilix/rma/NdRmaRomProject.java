/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRomProject, which is not available to this build.
 * A plain stand-in: a project backed by a repository object model project.
 */
package com.quarilix.rma;

public interface NdRmaRomProject {

    com.quarilix.template.repository.NdRomProject getRomProject();
}
