/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectWrapper, which is not available to this build.
 * Plain stand-in: a project of a repository seen through its object model project (see NdRmaProjectImpl): the
 * project folder at the object model project's location.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;

public class NdRmaProjectWrapper extends NdRmaProjectImpl {

    public NdRmaProjectWrapper(NdPromProject promProject, Object view, NdRmaRepository repository) throws NdRMAException {
        super(repository, promProject.getLocation());
    }

    /** The project at the location of the repository (how the repository opens and creates its projects). */
    NdRmaProjectWrapper(NdRmaRepository repository, com.quarilix.repository.naming.NdLocation location) throws NdRMAException {
        super(repository, location);
    }

    /** The errors of the last compilation of the project. */
    public NdRMAException[] getProjectExceptions() {
        return getCompilationErrors();
    }
}
